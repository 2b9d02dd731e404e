package cl.talvatra.appcine;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.model.Pelicula;
import standin.StandInServer;

/**
 * The start, not a test (left out of the default run): does the host's part. It starts the
 * stand-in server, points the app at it, launches MainActivity, lets the first download end,
 * prints the titles of the Cartelera grid and writes target/app-start.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        System.setProperty("appcine.servidor", server.url());
        // A first launch under Robolectric takes far longer than on a device, where the screen is
        // up before the server answers: the download starts once the screen is up.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);

        SharedPreferences prefs = main.getSharedPreferences("CineAppPrefs", 0);
        for (int i = 0; i < 600 && prefs.getLong("last_update", 0) == 0; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Time for the posters on screen.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        GridView grid = main.findViewById(R.id.gridViewCartelera);
        System.out.println("Cartelera:");
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            System.out.println("  " + ((Pelicula) grid.getAdapter().getItem(i)).nombre);

        View screen = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The posters fade in from the time of their first drawing: draw a frame, then the screen.
        screen.draw(new Canvas(bitmap));
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-start.png");
        server.stop();
    }
}
