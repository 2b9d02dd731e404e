/*
 * Finds cinemas near the device with the Google Play services fused location provider and shows
 * them one at a time, with the distance and the movies each one shows. The API client is built in
 * onCreate, connected in onStart and disconnected in onStop. Once connected, the last known
 * location is used if there is one; otherwise location updates are requested. The first location
 * that arrives stops the updates, loads the cinemas ordered by distance and shows the nearest one.
 * The next and back buttons step through that list. Connection failures either start a resolution
 * screen or show an error dialog, and mResolvingError holds back further connects while one is
 * pending.
 */
package cl.talvatra.appcine.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.adapters.PeliculasCellAdapter;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.utils.Utils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.util.ArrayList;

public class CinesCercanosFragment extends Fragment implements
	GoogleApiClient.ConnectionCallbacks, 
	GoogleApiClient.OnConnectionFailedListener,
    LocationListener {
	
	
    /**
     * Argument key under which the error code is passed to ErrorDialogFragment.
     */
    private static final String DIALOG_ERROR = "dialog_error";
    /**
     * Set while a resolution screen or error dialog is pending; onStart then skips connecting.
     * onDialogDismissed clears it.
     */
    private boolean mResolvingError = false;
    /**
     * Request code used for the resolution screen, the Play services error dialog and the dialog's
     * target fragment.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;
    
	private GridView movieGrid;
	
    ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>();
	
    
    private GoogleApiClient mGoogleApiClient;
    /**
     * Cinemas ordered by distance from the last location passed to cargarCinesCercanos.
     */
    private ArrayList<Cine> cines_cercanos;
    
    /**
     * Index of the cinema on screen; the buttons keep it between 0 and size-1.
     */
    private int currentCineCercano = 0;
    
    /**
     * Kept so that the next and back buttons measure distance from the same point the list was
     * sorted by.
     */
    private Location currentLocation;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    buildGoogleApiClient();
	}
	
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cines_cercanos, container, false);
        
        this.movieGrid = (GridView) rootView.findViewById(R.id.gridViewCartelera);
        
        rootView.findViewById(R.id.buttonNextCineCercano).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Pre-increment loads the new index: with 3 cinemas and index 1, a press shows
    			// index 2, and a further press at index 2 does nothing.
    			if(currentCineCercano < cines_cercanos.size()-1)
    				cargarCarteleraCineCercano(cines_cercanos.get(++currentCineCercano), currentLocation);
    		}
        });
        rootView.findViewById(R.id.buttonBackCineCercano).setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			if(currentCineCercano > 0)
    				cargarCarteleraCineCercano(cines_cercanos.get(--currentCineCercano), currentLocation);
    		}
        });

        return rootView;
    }
    
    // instantiate the Google Api Client
 	protected synchronized void buildGoogleApiClient() {
 	    // The connection itself is started in onStart, not here.
 	    mGoogleApiClient = new GoogleApiClient.Builder(getActivity().getApplicationContext())
 	        .addConnectionCallbacks(this)
 	        .addOnConnectionFailedListener(this)
 	        .addApi(LocationServices.API)
 	        .build();
 	}
	
    public void cargarCinesCercanos(Location location) {
    	// Replaces the searching layout with the cinema layout once a location is known.
    	getView().findViewById(R.id.layoutCinesCercanoBuscar).setVisibility(View.GONE);
    	getView().findViewById(R.id.layoutCinesCercanoCines).setVisibility(View.VISIBLE);

    	// Stored before loading so later button presses measure from this point.
    	currentLocation = location;
        
        // stop listening for any future location updates
        // no need to continue listening as we are quite happy with the current location
        stopLocationUpdates();
        
        
        //obtenemos cines cercanos
        CineDBAdapter cdb = new CineDBAdapter(getActivity().getApplicationContext());
        cdb.open();
        
        cines_cercanos = cdb.getCinesOrderByLocation(location.getLatitude(), location.getLongitude());
        
        // With no cinemas, the cinema layout stays visible with nothing loaded into it.
        if (!cines_cercanos.isEmpty())
            cargarCarteleraCineCercano(cines_cercanos.get(currentCineCercano), location);
        
    }
    
    private void cargarCarteleraCineCercano(Cine cine, Location location)
    {
    	TextView tv_nombre = (TextView)getView().findViewById(R.id.textViewCineCercanoNombreCine);
    	tv_nombre.setText(cine.nombre);
    	tv_nombre.setTag(cine.id);
    	
    	// distanceBetween writes the distance in meters to dist[0]; a second slot also receives
    	// the initial bearing. Dividing by 1000 converts to km, e.g. 2345 m becomes 2.345 before
    	// Utils.roundToDecimals is applied with 2 decimals.
    	float[] dist = new float[2];
    	Location.distanceBetween(location.getLatitude(), location.getLongitude(), cine.lat,
    	              cine.lng, dist);
    	
    	TextView tv_distancia = (TextView)getView().findViewById(R.id.textViewCineCercanoDistancia);
    	tv_distancia.setText("Distancia: "+String.valueOf(Utils.roundToDecimals(dist[0]/1000, 2))+ " km.");
    	
    	
    	//DESDE AQUÍ SE ASIGNAN LOS DATOS DE LA PELICULA
        PeliculasDBAdapter pdb = new PeliculasDBAdapter(getActivity().getApplicationContext());
    	pdb.open();
    	peliculas = pdb.getPeliculasFromCine(cine.id);
    	pdb.close();
    	
    	this.refreshGrid();
    }
    
	/**
	 * A fresh adapter is built on each call so the grid shows the list just loaded for the current
	 * cinema.
	 */
	private void refreshGrid() {
    	PeliculasCellAdapter peliculasCellAdapter = new PeliculasCellAdapter(getActivity(), peliculas, false);
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(peliculasCellAdapter);
    	
        swingBottomInAnimationAdapter.setAbsListView(movieGrid);

        movieGrid.setAdapter(swingBottomInAnimationAdapter);
        
        AlphaInAnimationAdapter alphaInAnimator = new AlphaInAnimationAdapter(peliculasCellAdapter);
        alphaInAnimator.setAbsListView(movieGrid);
    }
	
    
    @Override
    public void onConnected(Bundle bundle) {
        // location should be retrieved now
    	Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
    	
    	if(mLastLocation != null) {
    	    cargarCinesCercanos(mLastLocation);
    	}
    	else
    	{
    		startLocationUpdates();
    	}
    }

    protected void startLocationUpdates() {
    	LocationRequest mLocationRequest = new LocationRequest();
    	// Asks for a fix about every 10 s and accepts them as often as every 4 s, at balanced
    	// power and accuracy.
    	mLocationRequest.setInterval(10000);
    	mLocationRequest.setFastestInterval(4000);
    	mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    	// Avoids starting a second resolution while one is already pending.
    	if(!mResolvingError)
    	{
	        if (result.hasResolution()) {
	            try {
	                mResolvingError = true;
	                // The flag is set before the resolution screen opens; if its intent cannot be
	                // sent, the client tries to connect again.
	                result.startResolutionForResult(getActivity(), REQUEST_RESOLVE_ERROR);
	            } catch (IntentSender.SendIntentException e) {
	                // There was an error with the resolution intent. Try again.
	                mGoogleApiClient.connect();
	            }
	        } else {
            	// Show dialog using GooglePlayServicesUtil.getErrorDialog()
                showErrorDialog(result.getErrorCode());
                // The error dialog path also sets the flag; it is cleared when the dialog is
                // dismissed.
                mResolvingError = true;
	        }
    	}
    }

    @Override
    public void onLocationChanged(Location location) {
    	cargarCinesCercanos(location);
    }
    
    
    @Override
	public void onStart() {
        super.onStart();
        
        // While a resolution is pending, the client is not reconnected.
        if (!mResolvingError) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The connection is asynchronous, so on the first start onConnected begins location
        // handling. After a pause, updates restart here and the next fix reloads the cinema list.
        if (mGoogleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Updates stop while the fragment is not visible; stopLocationUpdates does nothing if the
        // client is not connected.
        stopLocationUpdates();
    }

    // Updates can only have been requested, and removed, on a connected client.
    protected void stopLocationUpdates() {
    	if (mGoogleApiClient.isConnected())
    		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
    }

    @Override
    public void onStop() {
    	// Disconnecting ends the client session; onStart connects it again.
    	mGoogleApiClient.disconnect();

        super.onStop();
    }
    
    
    
    /* Creates a dialog for an error message */
    private void showErrorDialog(int errorCode) {

        // Create a fragment for the error dialog
        ErrorDialogFragment dialogFragment = new ErrorDialogFragment();

        // Pass the error that should be displayed
        Bundle args = new Bundle();
        args.putInt(DIALOG_ERROR, errorCode);
        dialogFragment.setArguments(args);
        // The target fragment lets the dialog call onDialogDismissed on this fragment when it
        // closes.
        dialogFragment.setTargetFragment(this, REQUEST_RESOLVE_ERROR);

        dialogFragment.show(getFragmentManager(), "errordialog");
    }

    /**
     * Clears the pending-error flag so the next onStart connects again.
     */
    public void onDialogDismissed() {
        mResolvingError = false;
    }


    /* A fragment to display an error dialog */
    public static class ErrorDialogFragment extends DialogFragment {

        /**
         * Static, so the framework can recreate it without an outer instance; the error code comes
         * from its arguments, and the Play services dialog is returned as is.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Get the error code and retrieve the appropriate dialog
            int errorCode = this.getArguments().getInt(DIALOG_ERROR);
            return GooglePlayServicesUtil.getErrorDialog(errorCode,
                    this.getActivity(), REQUEST_RESOLVE_ERROR);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The cast assumes the target set by showErrorDialog, which is always a
            // CinesCercanosFragment in this code.
            super.onDismiss(dialog);
            ((CinesCercanosFragment) getTargetFragment()).onDialogDismissed();
        }
    }
}
