/*
 * Shows the cinemas marked as favourite in a list and opens CineActivity with the tapped cinema's
 * id. The rows come from CineDBAdapter when the view is created. The cines_favoritos list backs
 * both the adapter and the click listener, so removing a favourite has to update that list and the
 * database together to keep list positions aligned with screen rows. Once the view exists, it asks
 * MainActivity to show its add-favourite action and sets the screen title.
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

public class CinesFavoritosFragment extends Fragment
{

    /**
     * Shared by the adapter and the click listener, so an index into this list is also a row
     * position on screen.
     */
    ArrayList<Cine> cines_favoritos = new ArrayList<Cine>();
    private ListView lv_cines_favoritos;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_cines_favoritos, container, false);

        CineDBAdapter cdb = new CineDBAdapter(getActivity());
        cdb.open();
        // Replaces the initial empty list, so the adapter below is built on the database rows.
        cines_favoritos = cdb.getCinesFavoritos();

        lv_cines_favoritos = (ListView) rootView.findViewById(R.id.listViewCinesFavoritos);
        lv_cines_favoritos.setAdapter(new CineFavoritoAdapter(this, cines_favoritos));

        // When the list has no rows, the ListView hides itself and shows this view instead.
        lv_cines_favoritos.setEmptyView(rootView.findViewById(R.id.empty_listview));

        lv_cines_favoritos.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Utils.log("itemclick!");

                Intent i = new Intent(getActivity(), CineActivity.class);
                // The position is looked up in the same list the adapter displays, so it maps to
                // the tapped cinema.
                i.putExtra("CINE_ID", cines_favoritos.get(position).id);
                startActivity(i);
            }
        });

        return rootView;
    }

    /**
     * Clears the favourite flag in the database and then removes the entry from the shared list.
     * The id is read before the remove because, afterwards, the same position refers to the next
     * cinema; for example, removing position 1 of three makes the old position 2 become 1.
     * Notifying the adapter redraws the list without the row.
     */
    public void favoritoRemoved(int position)
    {
        CineDBAdapter cdb = new CineDBAdapter(getActivity().getApplicationContext());
        cdb.open();
        cdb.setFavorito(cines_favoritos.get(position).id, false);
        cdb.close();

        cines_favoritos.remove(position);
        ((CineFavoritoAdapter) lv_cines_favoritos.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a MainActivity, or the cast below throws ClassCastException.
        Utils.log("view restoreada!");
        ((MainActivity) getActivity()).showActionAddCineFavorito();
        getActivity().setTitle("Cines Favoritos");
    }
}
