/*
 * Covers the startup download of films and cinemas. The first launch shows an empty cartelera
 * until runTasks() drains the queued work; the test then checks the form sent to the server, the
 * grid order, the summary toast, the stored last_update and a poster fetch. A second launch must
 * send primera_vez as "false" together with the stored timestamp. A download that cannot reach the
 * server must show the error toast and leave last_update at 0. All three read the same
 * "CineAppPrefs" store through prefs().
 */
package cl.talvatra.appcine;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.db.CarteleraCineDBAdapter;

import static org.junit.Assert.*;

public class DescargaTest extends AppTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("CineAppPrefs", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchFillsTheCarteleraFromTheServer() throws InterruptedException {
        MainActivity main = launchMain();
        GridView grid = main.findViewById(R.id.gridViewCartelera);
        // The grid is empty before runTasks(), showing the download does not run during the launch
        // itself.
        assertEquals(0, grid.getAdapter().getCount());

        runTasks();

        assertEquals("true", server.lastForm("/apps/cineapp/get_peliculas.php").get("primera_vez"));
        // Each film arrives on the bus and goes to the top of the grid; upcoming releases stay out.
        assertEquals(Arrays.asList("Cuentas Pendientes", "Jardín de Invierno", "El Último Faro", "Noche Roja", "Los Andes"),
                titles(grid));
        assertTrue(toasts().contains("7 peliculas nuevas\n5 cines nuevos"));
        // last_update holds milliseconds, and the default 0 means no download has ever completed.
        assertNotEquals(0, prefs().getLong("last_update", 0));
        CarteleraCineDBAdapter carteleras = new CarteleraCineDBAdapter(main);
        carteleras.open();
        assertEquals(3, carteleras.getCartelerasByPelicula(1).size());
        // Glide fetches the first cell's poster on its own threads.
        for (int i = 0; i < 100 && server.hits("/app/webroot/p5") == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(1, server.hits("/app/webroot/p5"));
    }

    @Test
    public void secondLaunchAsksOnlyForLaterChanges() {
        downloaded();
        long lastUpdate = prefs().getLong("last_update", 0);

        downloaded();

        Map<String, String> form = server.lastForm("/apps/cineapp/get_cines.php");
        assertEquals("false", form.get("primera_vez"));
        // The form value is the stored milliseconds formatted as "yyyy-MM-dd HH:mm:ss" with
        // Locale.US, so a second launch that sent a fresh or missing timestamp fails here.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(lastUpdate)), form.get("last_update"));
    }

    @Test
    public void failedDownloadShowsTheRedToastAndKeepsNoLastUpdate() {
        // Points the server base at port 1 on the loopback address, so the download fails, which
        // the toast and the unchanged last_update of 0 confirm.
        System.setProperty("appcine.servidor", "http://127.0.0.1:1");

        downloaded();

        assertTrue(toasts().contains("No pude descargar datos! :("));
        assertEquals(0, prefs().getLong("last_update", 0));
    }
}
