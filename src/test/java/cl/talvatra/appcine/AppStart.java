package cl.talvatra.appcine;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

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
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/app-start.png");
        server.stop();
    }
}
