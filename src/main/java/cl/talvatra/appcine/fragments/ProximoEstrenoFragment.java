/*
 * Shows upcoming releases in a grid and narrows them when MainActivity delivers a search query
 * through SearchQueryHandler. The movies are loaded from PeliculasDBAdapter when the view is
 * created. The PeliculasCellAdapter is wrapped in a SwingBottomInAnimationAdapter, which is what
 * the grid holds, so data changes are signalled through that wrapper. The fragment is registered
 * on the BusProvider bus only between onResume and onPause.
 */
package cl.talvatra.appcine.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.adapters.PeliculasCellAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.rest.BusProvider;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class ProximoEstrenoFragment extends Fragment implements MainActivity.SearchQueryHandler
{
    private GridView movieGrid;
    private PeliculasCellAdapter peliculasCellAdapter;
    /**
     * Replaced on each search with the filtered list that is handed to the cell adapter.
     */
    ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Próximos estrenos");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so the bus only reaches this fragment while it is
        // resumed.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_proximos_estrenos, container, false);

        movieGrid = (GridView) rootView.findViewById(R.id.gridViewProximosEstrenos);

        PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity());
        pdb.open();
        peliculas = pdb.getPeliculasProximoEstreno();
        peliculasCellAdapter = new PeliculasCellAdapter(getActivity(), peliculas, true);

        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(peliculasCellAdapter);
        // Gives the wrapper the grid, so it can animate cells as they come into view.
        swingBottomInAnimationAdapter.setAbsListView(movieGrid);
        movieGrid.setAdapter(swingBottomInAnimationAdapter);

        AlphaInAnimationAdapter alphaInAnimator = new AlphaInAnimationAdapter(peliculasCellAdapter);
        alphaInAnimator.setAbsListView(movieGrid);

        return rootView;
    }

    /**
     * The cast holds because onCreateView always sets a SwingBottomInAnimationAdapter on the grid.
     * Notifying the wrapper makes the grid redraw from the cell adapter's data.
     */
    public void refreshGrid()
    {
        ((SwingBottomInAnimationAdapter) movieGrid.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onReceiveSearchQuery(String text)
    {
        // Uses the application context and closes the database once the filtered query has
        // returned.
        PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity().getApplicationContext());
        pdb.open();
        peliculas = pdb.getPeliculasProximoEstreno(text);
        pdb.close();

        // The cell adapter gets the new list before the refresh, so the grid redraws with the
        // filtered movies. This needs onCreateView to have run already.
        peliculasCellAdapter.updatePeliculas(peliculas);
        refreshGrid();
    }

}
