/*
 * Supplies a two-page pager where position 0 shows a description fragment and every other position
 * shows a schedule fragment, each with a matching title. getTitleView builds a custom tab header
 * from the title_tab layout, using the context kept from the constructor, and picks its icon and
 * label by the same position rule.
 */
package cl.talvatra.appcine.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.fragments.DescripcionFragment;
import cl.talvatra.appcine.fragments.HorariosNuevoFragment;

public class AppSectionsPagerAdapter extends FragmentPagerAdapter {
	
	private Context ctx;

    public AppSectionsPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);
        this.ctx = ctx;
    }

    @Override
    public Fragment getItem(int i) {
        // A new fragment is built on each call, and FragmentPagerAdapter asks for one only when
        // that page has none yet.
        switch (i) {
        case 0:
            return new DescripcionFragment();
        case 1:
        default:
            return new HorariosNuevoFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the positions handled by getItem, getPageTitle and getTitleView, so
        // adding a page means updating all four.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
        case 0:
            return "Descripción";
        default:
            return "Horarios";
        }
    }
    
    public View getTitleView(int position) {
    	// The layout is inflated with a null parent, so its root layout parameters are not applied
    	// until the caller attaches the view.
    	View v = LayoutInflater.from(ctx).inflate(R.layout.title_tab, null);
        switch (position) {
        	case 0:
        		((ImageView) v.findViewById(R.id.imageViewTitleTab)).setImageResource(R.drawable.descripcion);
        		((TextView) v.findViewById(R.id.textViewTitleTab)).setText("Descripción");
        		break;
	        // Position 1 and any other value get the clock icon and the Horarios label, matching
	        // getPageTitle.
	        default:
	        	((ImageView) v.findViewById(R.id.imageViewTitleTab)).setImageResource(R.drawable.clock);
	    		((TextView) v.findViewById(R.id.textViewTitleTab)).setText("Horarios");
	    		break;
        }
        return v;
    }
    
}
