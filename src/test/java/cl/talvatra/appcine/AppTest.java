/*
 * The base class for the Robolectric tests. It runs one server per test class and, before each
 * test, points Utils.url at it through appcine.servidor. It also routes every AsyncTask into a
 * list and drops the database helper's singleton. Activities must be opened through launch so that
 * teardown can destroy them. The helpers read grid titles and the text of toast windows.
 */
package cl.talvatra.appcine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.db.CineAppDatabaseHelper;
import cl.talvatra.appcine.model.Pelicula;
import standin.StandInServer;

/**
 * Runs the app against the stand-in server. AsyncTasks wait in a queue until runTasks, so a test
 * decides when the downloads happen; each test starts with an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Shared by every test of a subclass; it starts before the first test and stops after the
     * last.
     */
    static StandInServer server;
    /**
     * Filled by the executor override; runTasks empties it from the head.
     */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Every activity built through launch, for closeActivities.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUpApp() throws Exception {
        // Set before any activity is built, so the first download already uses this server.
        System.setProperty("appcine.servidor", server.url());
        // From here on, executing an AsyncTask only appends its runnable; nothing runs in the
        // background.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Setting the private static sInstance to null by reflection stops a helper from a
        // previous test from being reused; the next access creates a new one.
        Field helper = CineAppDatabaseHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    @After
    public void closeActivities() {
        // The toast manager is static: a toast left showing would hold back the next test's toasts.
        SuperToast.cancelAllSuperToasts();
        for (ActivityController<?> c : controllers) {
            try {
                // Each controller is paused, stopped and destroyed. A failure in one is swallowed
                // so that the rest still close.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * setup takes the activity through creation to resumed, so its onCreate and first screen have
     * run when this returns.
     */
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        return c.get();
    }

    protected MainActivity launchMain() {
        return launch(MainActivity.class, null);
    }

    /** Runs the queued AsyncTasks, and those they start, then what they posted to the main thread. */
    protected void runTasks() {
        // Posts already on the main looper run first, because they may queue tasks.
        ShadowLooper.idleMainLooper();
        while (!tasks.isEmpty()) {
            // Tasks run one at a time on this thread. A task that starts another appends it, so
            // the loop only ends when none is left. Idling after each task lets onPostExecute and
            // whatever it posts run.
            tasks.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    /** MainActivity after its first download from the stand-in. */
    protected MainActivity downloaded() {
        MainActivity main = launchMain();
        runTasks();
        return main;
    }

    protected static List<String> titles(AdapterView<?> grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            titles.add(((Pelicula) grid.getAdapter().getItem(i)).nombre);
        return titles;
    }

    /** The texts of the toasts on screen. */
    protected static List<String> toasts() {
        // Idles first so that toasts about to show reach the window manager.
        ShadowLooper.idleMainLooper();
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<String> texts = new ArrayList<>();
        // Toasts are separate windows, so their views come from the shadow window manager rather
        // than from an activity.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews())
            collectTexts(v, texts);
        return texts;
    }

    private static void collectTexts(View v, List<String> texts) {
        // Every TextView in the tree adds one entry, depth first, so a toast with several texts
        // yields several strings.
        if (v instanceof TextView)
            texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collectTexts(((ViewGroup) v).getChildAt(i), texts);
    }
}
