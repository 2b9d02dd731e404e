/*
 * Shows every stored movie in a grid and keeps it in step with a background download through an
 * event bus. onCreateView loads the movies, wraps them in a PeliculasCellAdapter inside a swing-in
 * animation adapter and puts that on the grid. The fragment is registered on the bus only between
 * onResume and onPause, so progress and end events reach it only while it is on screen. Progress
 * events add or remove movies in the fragment's list and then ask the grid's adapter to redraw;
 * the end event records the update time and shows a summary toast. Search text from the host
 * activity replaces the list with the matching movies.
 */
package cl.talvatra.appcine.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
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
import cl.talvatra.appcine.rest.BusAnswerGetDatosEnd;
import cl.talvatra.appcine.rest.BusAnswerGetDatosProgress;
import cl.talvatra.appcine.rest.BusProvider;
import cl.talvatra.appcine.rest.DescargarDatosAsync;
import cl.talvatra.appcine.utils.AppValues;
import cl.talvatra.appcine.utils.Utils;

import com.github.johnpersano.supertoasts.SuperToast;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;

public class CarteleraFragment extends Fragment implements MainActivity.SearchQueryHandler{
    private GridView movieGrid;
    private PeliculasCellAdapter peliculasCellAdapter;
    /**
     * Changed in place by the download events and replaced by onResume and by search results.
     */
    ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>();
	
    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) { 
    	super.onViewCreated(view, savedInstanceState);
    	getActivity().setTitle("Cartelera"); 
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Paired with the unregister in onPause, so bus events are handled only while the fragment
    	// is resumed.
    	BusProvider.getInstance().register(this);
    	// Skips the reload when no grid has been inflated yet.
    	if(movieGrid != null)
    	{
    		PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity().getApplicationContext());
    		pdb.open();
    		peliculas = pdb.getPeliculas();
    		pdb.close();
    		// The cell adapter receives the reloaded list before refreshGrid asks for a redraw.
    		peliculasCellAdapter.updatePeliculas(peliculas);
    		
    		this.refreshGrid();
    	}
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	BusProvider.getInstance().unregister(this);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cartelera, container, false);

        this.movieGrid = (GridView) rootView.findViewById(R.id.gridViewCartelera);
        
        PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity());
        pdb.open();
        peliculas = pdb.getPeliculas();
        
        peliculasCellAdapter = new PeliculasCellAdapter(getActivity(), peliculas, false);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(peliculasCellAdapter);
    	
        swingBottomInAnimationAdapter.setAbsListView(movieGrid);

        // The grid's adapter is the swing-in wrapper; refreshGrid casts getAdapter() back to this
        // type, so a different adapter here would make that cast fail.
        movieGrid.setAdapter(swingBottomInAnimationAdapter);
        
        AlphaInAnimationAdapter alphaInAnimator = new AlphaInAnimationAdapter(peliculasCellAdapter);
        alphaInAnimator.setAbsListView(movieGrid);
        
        // The grid switches to this view whenever its adapter reports no items.
        movieGrid.setEmptyView(rootView.findViewById(R.id.empty_grid));

        return rootView;
    }




    /**
     * Upcoming releases (proximo_estreno == 1) are ignored. For other movies, ESTRENADA and
     * NUEVA_PELICULA_INGRESADA put the movie at the top, ELIMINADA removes it, and ACTUALIZADA
     * only logs it.
     */
    @Subscribe
    public void onPeliculaDescargada(BusAnswerGetDatosProgress datos) {
    	int tipo_update = datos.tipo_update;
    	Utils.log("llego update! tipo:"+tipo_update);
    	if(datos.pelicula.proximo_estreno != 1)
		{
    		switch(tipo_update)
    		{
    		case DescargarDatosAsync.PELICULA_ESTRENADA:
    			peliculas.add(0, datos.pelicula);
    			break;
    		case DescargarDatosAsync.PELICULA_ELIMINADA:
    			// quitamos la primera pelicula con el mismo id
    			long id_peli = datos.pelicula.id;
    			// Removing through the iterator avoids a ConcurrentModificationException. The
    			// break stops after the first match, so if the list holds ids 7, 3, 7 and id 7 is
    			// removed, it becomes 3, 7.
    			for (Iterator<Pelicula> iterator = peliculas.iterator(); iterator.hasNext();) {
    				Pelicula peli = iterator.next();
		        	if(peli.id == id_peli)
		        	{
		        		iterator.remove();
		        		break;
		        	}
		        }
    			break;
    		case DescargarDatosAsync.PELICULA_ACTUALIZADA:
    			Utils.log("pelicula actualiada!");
    			Utils.log("nombre: "+datos.pelicula.nombre);
    			Utils.log("proximo_estreno: "+datos.pelicula.proximo_estreno);
    			break;
    		case DescargarDatosAsync.NUEVA_PELICULA_INGRESADA:
    			peliculas.add(0, datos.pelicula);
    			break;
    		default:
    			break;
    		}
    		
    		// Redraws after every non-upcoming event, including the cases that leave the list
    		// unchanged.
    		this.refreshGrid();
		}
    }
    
    /**
     * On success, stores the current time as the last update and shows a green toast only if
     * something new arrived; on failure, shows a red error toast for 4.5 seconds.
     */
    @Subscribe
    public void onFinDescargaDatos(BusAnswerGetDatosEnd postResult) {
    	
    	if(postResult.result)
    	{
    		//Actualizamos last_update
			SharedPreferences prefs = getActivity().getSharedPreferences(AppValues.PREFS_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(AppValues.PREF_LAST_UPDATE, System.currentTimeMillis());
			// commit writes the preferences synchronously on the calling thread.
			editor.commit();
			
      		// With zero new movies and zero new cinemas, nothing is shown after saving the
      		// timestamp.
      		if(postResult.nro_peliculas > 0 || postResult.nro_cines > 0)
      		{
      			String texto = "";
      			if(postResult.nro_peliculas > 0)
      			{
	      			String sing_plu = "pelicula";
	      			String sing_nue = "nueva";
	      			// A count of 1 takes the singular words and any higher count the plural, e.g.
	      			// 2 gives "2 peliculas nuevas".
	      			if(postResult.nro_peliculas > 1)
	      			{
	      				sing_plu = "peliculas";
	      				sing_nue = "nuevas";
	      			}
      				texto += postResult.nro_peliculas+" "+sing_plu+" "+sing_nue;
      			}
      			if(postResult.nro_cines > 0)
      			{
      				// The newline appears only when both parts are present, e.g. 2 movies and 1
      				// cinema give "2 peliculas nuevas\n1 cine nuevo".
      				if(postResult.nro_peliculas > 0)
          				texto += "\n";
      				String sing_plu = "cine";
	      			String sing_nue = "nuevo";
	      			if(postResult.nro_cines > 1)
	      			{
	      				sing_plu = "cines";
	      				sing_nue = "nuevos";
	      			}
      				texto += postResult.nro_cines+" "+sing_plu+" "+sing_nue;
      			}
      			final SuperToast superToast = new SuperToast(getActivity());
    	        // Duration in milliseconds.
    	        superToast.setDuration(2000);
    	        superToast.setText(texto);
    	        superToast.setBackground(SuperToast.Background.GREEN);
    	        superToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
    	        superToast.setAnimations(SuperToast.Animations.FLYIN);
    	        superToast.show();
      		}
    	}
    	else
    	{
    		final SuperToast superToast = new SuperToast(getActivity());
	        superToast.setDuration(4500);
	        superToast.setText("No pude descargar datos! :(");
	        superToast.setBackground(SuperToast.Background.RED);
	        superToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
	        superToast.setAnimations(SuperToast.Animations.SCALE);
	        superToast.show();
    	}
    }
    
    /**
     * Relies on onCreateView having set the swing-in wrapper as the grid's adapter; notifying the
     * wrapper redraws the cells from the cell adapter's data.
     */
    public void refreshGrid() {
    	SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = ((SwingBottomInAnimationAdapter)movieGrid.getAdapter()); 
    	swingBottomInAnimationAdapter.notifyDataSetChanged();
    }

	/**
	 * Called by the host activity through SearchQueryHandler; the list is replaced by
	 * getPeliculas(text) and then redrawn like in onResume.
	 */
	@Override
	public void onReceiveSearchQuery(String text) {
		
    	PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity().getApplicationContext());
    	pdb.open();
    	peliculas = pdb.getPeliculas(text);
    	pdb.close();
    	
    	peliculasCellAdapter.updatePeliculas(peliculas);
    	this.refreshGrid();
		
	}


}
