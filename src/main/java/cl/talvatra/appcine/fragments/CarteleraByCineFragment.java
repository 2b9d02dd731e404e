/*
 * Shows the movies playing at one cinema in a grid. newInstance stores the cinema id in the
 * fragment arguments, and onCreate reads it back to load the Cine from the database. The fragment
 * lifecycle runs onCreate before onCreateView and onViewCreated, so the cinema is already loaded
 * when those two use it for the movie query and the screen title. cargarCarteleraCine fills the
 * movie list and refreshGrid rebuilds the grid's adapter from that list.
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
import cl.talvatra.appcine.adapters.PeliculasCellAdapter;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.model.Pelicula;

import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class CarteleraByCineFragment extends Fragment {
	
	/**
	 * Null until onCreate loads it; onCreateView and onViewCreated both dereference it.
	 */
	private Cine cine;
    private GridView movieGrid;
    /**
     * Replaced as a whole by cargarCarteleraCine; refreshGrid hands the current list to a new cell
     * adapter.
     */
    ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>();
	
    /**
     * The id goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment; the "cine_id" key must match the one read in onCreate.
     */
    public static final CarteleraByCineFragment newInstance(int cine_id) {
    	CarteleraByCineFragment f = new CarteleraByCineFragment();
    	Bundle bdl = new Bundle();
    	bdl.putInt("cine_id", cine_id);
    	f.setArguments(bdl);
    	return f;
    }
	
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) { 
    	super.onViewCreated(view, savedInstanceState);
    	getActivity().setTitle(cine.nombre); 
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retrieve arguments
      	int id_cine = getArguments().getInt("cine_id");
    	// Bundle.getInt yields 0 when the key is absent, so a fragment built without newInstance
    	// would look up cinema 0.
    	CineDBAdapter cdb = new CineDBAdapter(getActivity());
    	cdb.open();
    	cine = cdb.getCineByID(id_cine);
	}
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cartelera_by_cine, container, false);
        
        this.movieGrid = (GridView) rootView.findViewById(R.id.gridViewCartelera);
        
        // Runs after movieGrid is assigned, because refreshGrid sets its adapter on that grid.
        cargarCarteleraCine(cine);

        return rootView;
    }
    
    private void cargarCarteleraCine(Cine cine) {
    	PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity().getApplicationContext());
    	pdb.open();
    	peliculas = pdb.getPeliculasFromCine(cine.id);
    	pdb.close();
    	
    	this.refreshGrid();
    }
    
	/**
	 * Builds a new adapter chain on every call instead of notifying an existing one;
	 * setAbsListView is called before setAdapter so the swing-in animation knows which grid it
	 * animates.
	 */
	private void refreshGrid() {
    	PeliculasCellAdapter peliculasCellAdapter = new PeliculasCellAdapter(getActivity(), peliculas, false);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(peliculasCellAdapter);
    	
        swingBottomInAnimationAdapter.setAbsListView(movieGrid);

        movieGrid.setAdapter(swingBottomInAnimationAdapter);
        
        AlphaInAnimationAdapter alphaInAnimator = new AlphaInAnimationAdapter(peliculasCellAdapter);
        alphaInAnimator.setAbsListView(movieGrid);
    }

}
