/*
 * Shows a dialog listing the app's change notes from the changelog string array, with the
 * installed version name in its title. Each note is split at "-" into a main line and an optional
 * second line, shown in one row of the list.
 */
package cl.talvatra.appcine.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.appcine.R;

/**
 * Lint flags inflating with a null parent; the dialog's layout has no parent view to pass.
 */
@SuppressLint("InflateParams") 
public class ChangeLogDialogFragment extends DialogFragment {
	
	
	public static ChangeLogDialogFragment newInstance() {
		return new ChangeLogDialogFragment();
    }
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    
	    LayoutInflater li = getActivity().getLayoutInflater();
	    View v = li.inflate(R.layout.changelog, null);
	    
	    String[] changes = getResources().getStringArray(R.array.changelog);
	    
	    ListView lv = (ListView) v.findViewById(R.id.listViewChangeLog);
	    lv.setAdapter(new ChangesListAdapter(changes));
	    
	    String title = "¿Qué hay de nuevo en esta versión"; 
	    // If the package lookup fails, the title is left without a version number, as "¿Qué hay de
	    // nuevo en esta versión?".
	    try {
			title += " "+getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0 ).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		title += "?";
	    
	    builder.setView(v)
	    .setTitle(title)
	    .setIcon(R.drawable.ic_launcher)
	    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    // The handler is empty; an AlertDialog button closes the dialog on its own.
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
		    	
		    }
	    });
	    // Create the AlertDialog object and return it
	    return builder.create();
	}
    
    /**
     * Reads rows directly from the array given to it; getCount and getItem follow the array's
     * length and order.
     */
    private class ChangesListAdapter extends BaseAdapter {

        private String[] changes;

        public ChangesListAdapter(String[] changes) {
            this.changes = changes;
        }

        @Override
        public int getCount() {
        	return changes.length;
        }

        @Override
        public Object getItem(int pos) {
        	return changes[pos];
        }

        @Override
        public long getItemId(int pos) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup vg) {
        	
        	// A new row is inflated on every call; the recycled view v is not reused.
        	LayoutInflater li = getActivity().getLayoutInflater();
        	
        	View view = li.inflate(R.layout.row_changelog, vg, false);

        	String first = changes[pos];
        	String second = "";
        	// Only the first two pieces of the split are used: "Nuevo diseño-Más rápido" gives
        	// "Nuevo diseño" and "Más rápido", and "a-b-c" gives "a" and "b".
        	if(changes[pos].contains("-"))
        	{
        		first = changes[pos].split("-")[0];
        		second = changes[pos].split("-")[1];
        	
        		TextView tv_second = (TextView)view.findViewById(R.id.textViewRowChangeLogSecond);
        		tv_second.setText(second);
        	}
        	else
        	{
        		TextView tv_second = (TextView)view.findViewById(R.id.textViewRowChangeLogSecond);
        		// GONE hides the second line and takes away its space, so notes without "-" show
        		// as a single line.
        		tv_second.setVisibility(View.GONE);
        	}
        	
        	TextView tv_first = (TextView)view.findViewById(R.id.textViewRowChangeLogFirst);
        	tv_first.setText(first);
        	
        	return view;
        }
    }
}
