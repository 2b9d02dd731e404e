/*
 * Lists the cinemas of one region and narrows them when MainActivity delivers a search query
 * through SearchQueryHandler. newInstance stores the region index in the fragment arguments.
 * onCreate turns that index into the database region number, loads the cinemas and asks the host
 * to show its search action with a hint. A search replaces both the cines field and the adapter's
 * data, so item clicks resolve positions against the list currently shown.
 */
package cl.talvatra.appcine.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.activities.CineActivity;
import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.adapters.CineFavoritoAdapter;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.utils.Utils;

import java.util.ArrayList;

public class CinesFragment extends Fragment implements MainActivity.SearchQueryHandler
{
    /**
     * Created in onCreateView, so a search query can only be handled after the view exists.
     */
    private CineFavoritoAdapter adapter;
    private ArrayList<Cine> cines;
    private int region;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The stored index is shifted by one, so an argument of 0, or a missing one, queries
        // region 1, and an argument of 4 queries region 5.
        region = getArguments().getInt("region", 0) + 1;

        CineDBAdapter cdb = new CineDBAdapter(getActivity());
        cdb.open();
        cines = cdb.getCinesByRegion(region);


        ((MainActivity) getActivity()).showActionBusqueda("nombre o direcci\u00f3n");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_cines, container, false);

        ListView lvcines = (ListView) rootView.findViewById(R.id.listViewCines);

        adapter = new CineFavoritoAdapter(this, cines);
        lvcines.setAdapter(adapter);

        lvcines.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Utils.log("itemclick!");

                Intent i = new Intent(getActivity(), CineActivity.class);
                // The field is reassigned on each search, so the position is resolved against the
                // filtered list that the adapter received through updateCines.
                i.putExtra("CINE_ID", cines.get(position).id);
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Arguments stay with the fragment when the system recreates it, so the region is passed this
     * way and not through a constructor.
     */
    public static CinesFragment newInstance(int region)
    {
        CinesFragment myFragment = new CinesFragment();
        Bundle args = new Bundle();
        args.putInt("region", region);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public void onReceiveSearchQuery(String text)
    {
        CineDBAdapter cdb = new CineDBAdapter(getActivity());
        cdb.open();
        // Filters the same region by the search text and replaces the field that the click
        // listener reads.
        cines = cdb.getCinesByRegion(region, text);

        adapter.updateCines(cines);
        adapter.notifyDataSetChanged();
    }
}
