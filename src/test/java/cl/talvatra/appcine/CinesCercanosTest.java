/*
 * Tests the nearby-cinemas screen that MainActivity.goCinesCercanos opens in content_frame.
 * Positions come from Robolectric's location manager shadow, either as a last known fix set before
 * the screen opens or as a simulated update later. Most tests first run the download so that
 * cinemas and films come from the server. They check the distance order and text, each cinema's
 * grid, the Next and Back ends, opening CineActivity, an empty database, a detach before
 * connecting and the error dialog path.
 */
package cl.talvatra.appcine;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import cl.talvatra.appcine.activities.CineActivity;
import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.fragments.CinesCercanosFragment;
import cl.talvatra.appcine.utils.Utils;

import static org.junit.Assert.*;

public class CinesCercanosTest extends AppTest {

    /** About 1.2 km south of cinema 3 (Cine Arte Bellavista, -33.4330,-70.6350). */
    private static Location near3() {
        Location loc = new Location("gps");
        loc.setLatitude(-33.4440);
        loc.setLongitude(-70.6350);
        loc.setTime(1000);
        return loc;
    }

    private static ShadowLocationManager locations() {
        return Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    private static MainActivity cercanos(MainActivity main) {
        // The view argument is null. Idling lets the fragment placed in content_frame start and
        // apply its first location.
        main.goCinesCercanos(null);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static boolean filled(MainActivity main) {
        // The block becomes visible once a location has been applied, even when no cinema is
        // stored, so visibility shows whether a fix arrived.
        return main.findViewById(R.id.layoutCinesCercanoCines).getVisibility() == View.VISIBLE;
    }

    @Test
    public void nearestCinemaFirstWithDistanceFilmsAndNextBackAndOpensIt() {
        // The last known fix is in place before the screen opens, so it is used at once.
        locations().setLastKnownLocation("gps", near3());
        MainActivity main = cercanos(downloaded());
        assertTrue(filled(main));
        assertEquals("Cine Arte Bellavista", text(main, R.id.textViewCineCercanoNombreCine));
        // The expected text comes from distanceBetween in metres, divided by 1000 and rounded to
        // two decimals. The range check first makes sure the fix lies between 1.1 and 1.3 km away.
        float[] d = new float[1];
        Location.distanceBetween(-33.4440, -70.6350, -33.4330, -70.6350, d);
        double km = Utils.roundToDecimals(d[0] / 1000, 2);
        assertTrue(km > 1.1 && km < 1.3);
        assertEquals("Distancia: " + km + " km.", text(main, R.id.textViewCineCercanoDistancia));
        // The two films of cinema 3, in the order the download stored them.
        assertEquals(Arrays.asList("Cuentas Pendientes", "Los Andes"), titles(main.findViewById(R.id.gridViewCartelera)));

        // Next moves to the second-nearest cinema and reloads the grid with its three films; Back
        // then returns to the first.
        main.findViewById(R.id.buttonNextCineCercano).performClick();
        assertEquals("Cine Plaza Oriente", text(main, R.id.textViewCineCercanoNombreCine));
        assertEquals(Arrays.asList("El Último Faro", "Noche Roja", "Los Andes"), titles(main.findViewById(R.id.gridViewCartelera)));
        main.findViewById(R.id.buttonBackCineCercano).performClick();
        assertEquals("Cine Arte Bellavista", text(main, R.id.textViewCineCercanoNombreCine));

        // A click on the name starts CineActivity with the shown cinema's id in CINE_ID.
        main.findViewById(R.id.textViewCineCercanoNombreCine).performClick();
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra("CINE_ID", 0));
    }

    @Test
    public void nextStopsAtTheLastCinemaAndBackAtTheFirst() {
        locations().setLastKnownLocation("gps", near3());
        MainActivity main = cercanos(downloaded());
        // Back on the first cinema leaves it shown.
        main.findViewById(R.id.buttonBackCineCercano).performClick();
        assertEquals("Cine Arte Bellavista", text(main, R.id.textViewCineCercanoNombreCine));
        // Five Next clicks for four steps: the last click finds the end of the list and Cine
        // Puerto Valparaíso stays, so the list holds five cinemas.
        String[] order = {"Cine Plaza Oriente", "Multicine Florida", "Cine Marina Viña",
                "Cine Puerto Valparaíso", "Cine Puerto Valparaíso"};
        for (String nombre : order) {
            main.findViewById(R.id.buttonNextCineCercano).performClick();
            assertEquals(nombre, text(main, R.id.textViewCineCercanoNombreCine));
        }
    }

    @Test
    public void withoutALastLocationTheFirstUpdateFillsTheScreen() {
        // With no last known fix, the screen opens unfilled and waits for an update.
        MainActivity main = cercanos(downloaded());
        assertFalse(filled(main));
        // simulateLocation delivers an update to the registered listeners, and after idling that
        // first update fills the screen.
        locations().simulateLocation(near3());
        ShadowLooper.idleMainLooper();
        assertTrue(filled(main));
        assertEquals("Cine Arte Bellavista", text(main, R.id.textViewCineCercanoNombreCine));
    }

    @Test
    public void aFixWithNoCinemasStoredLeavesTheListEmpty() {
        locations().setLastKnownLocation("gps", near3());
        // There is no download, so the database is empty, yet the fix still fills the screen, with
        // an empty name.
        MainActivity main = cercanos(launchMain());
        assertTrue(filled(main));
        assertEquals("", text(main, R.id.textViewCineCercanoNombreCine));
        // With no cinema shown, a click on the empty name starts nothing.
        main.findViewById(R.id.textViewCineCercanoNombreCine).performClick();
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void leavingBeforeTheClientConnectsAndComingBackFindsTheCinema() {
        locations().setLastKnownLocation("gps", near3());
        MainActivity main = downloaded();
        main.goCinesCercanos(null);
        FragmentManager fm = main.getFragmentManager();
        // This places the fragment without idling the looper, so nothing it posted has run yet
        // when it is detached.
        fm.executePendingTransactions();
        Fragment f = fm.findFragmentById(R.id.content_frame);
        fm.beginTransaction().detach(f).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(f).commit();
        // Reattaching and idling must still end with the nearest cinema shown.
        ShadowLooper.idleMainLooper();
        assertEquals("Cine Arte Bellavista", text(main, R.id.textViewCineCercanoNombreCine));
    }

    @Test
    public void aFailureWithoutResolutionShowsTheErrorDialogAndItsDismissalLetsItReconnect() {
        MainActivity main = cercanos(downloaded());
        FragmentManager fm = main.getFragmentManager();
        CinesCercanosFragment f = (CinesCercanosFragment) fm.findFragmentById(R.id.content_frame);
        // A ConnectionResult built from a code alone carries no resolution, so the fragment shows
        // the dialog tagged errordialog.
        f.onConnectionFailed(new ConnectionResult(1));
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) fm.findFragmentByTag("errordialog");
        assertTrue(dialog.getDialog().isShowing());

        locations().setLastKnownLocation("gps", near3());
        // While the dialog is up, a restart with a known fix still leaves the screen unfilled.
        restart(fm, f);
        assertFalse(filled(main));

        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button dismisses the dialog and removes its fragment; only after that does
        // a restart connect and fill the screen.
        assertNull(fm.findFragmentByTag("errordialog"));
        restart(fm, f);
        assertTrue(filled(main));
        assertEquals("Cine Arte Bellavista", text(main, R.id.textViewCineCercanoNombreCine));
    }

    /** Stops and starts the fragment (detach and attach). */
    private static void restart(FragmentManager fm, Fragment f) {
        // Each commit is followed by idling, so the transaction and what it posts run before the
        // next step.
        fm.beginTransaction().detach(f).commit();
        ShadowLooper.idleMainLooper();
        fm.beginTransaction().attach(f).commit();
        ShadowLooper.idleMainLooper();
    }
}
