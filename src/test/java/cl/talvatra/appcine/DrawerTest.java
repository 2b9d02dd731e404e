/*
 * Drives the navigation drawer of MainActivity, the screens and dialogs its entries open, the
 * search filter on the grids, and the changelog dialog. drawer() opens the drawer, requires
 * exactly one view carrying the entry's text, clicks it and lets the drawer close. slide()
 * advances the simulated clock so the drawer's animation actually finishes. search() sets the
 * options-menu SearchView query and idles the looper so the filter applies. The changelog tests
 * use launchMain() rather than downloaded() and rely on the "last_version_code" preference.
 */
package cl.talvatra.appcine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.Arrays;

import cl.talvatra.appcine.activities.LicenciasActivity;
import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.activities.ResponsabilidadActivity;
import cl.talvatra.appcine.fragments.AboutDialogFragment;
import cl.talvatra.appcine.fragments.BadgesDialogFragment;
import cl.talvatra.appcine.fragments.ChangeLogDialogFragment;

import static org.junit.Assert.*;

public class DrawerTest extends AppTest {

    /** Opens the drawer, clicks its entry with that text, lets the drawer slide. */
    private static void drawer(MainActivity main, String entry) {
        DrawerLayout dl = main.findViewById(R.id.drawer_layout);
        dl.openDrawer(Gravity.START);
        slide(dl);
        assertTrue(dl.isDrawerOpen(Gravity.START));
        ArrayList<View> found = new ArrayList<>();
        dl.findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
        // The entry text is the failure message, so a missing or duplicated label names itself.
        assertEquals(entry, 1, found.size());
        found.get(0).performClick();
        slide(dl);
    }

    /** The frames of the drawer's animation. */
    private static void slide(DrawerLayout dl) {
        // Twenty steps of 50 ms give one second of simulated time; computeScroll advances the
        // drawer's scroller on each step, and the final idle runs whatever is posted once it
        // settles.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            dl.computeScroll();
        }
        ShadowLooper.idleMainLooper();
    }

    private static void search(MainActivity main, String text) {
        SearchView sv = (SearchView) Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.action_search).getActionView();
        sv.setQuery(text, false);
        ShadowLooper.idleMainLooper();
    }

    private static TextView cell(GridView grid, int pos, int id) {
        // Builds a fresh cell from the adapter, so it works even for cells not laid out.
        return grid.getAdapter().getView(pos, null, grid).findViewById(id);
    }

    @Test
    public void proximosEstrenosShowsUpcomingWithDateAndFiltersBySearch() {
        MainActivity main = downloaded();
        drawer(main, "Próximos estrenos");
        assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        GridView grid = main.findViewById(R.id.gridViewProximosEstrenos);
        assertEquals(Arrays.asList("Marea Alta", "El Viaje de Tomás"), titles(grid));
        TextView date = cell(grid, 0, R.id.textViewCellPeliculaProximoEstreno);
        assertEquals(View.VISIBLE, date.getVisibility());
        // The date cell is visible and shows the day and an abbreviated month.
        assertEquals("15 ene", date.getText().toString());
        assertEquals("20 mar", cell(grid, 1, R.id.textViewCellPeliculaProximoEstreno).getText().toString());
        search(main, "Via");
        assertEquals(Arrays.asList("El Viaje de Tomás"), titles(grid));
        search(main, "");
        assertEquals(2, titles(grid).size());
    }

    @Test
    public void searchIgnoresOneOrTwoLettersAndResetsWhenEmpty() {
        MainActivity main = downloaded();
        GridView grid = main.findViewById(R.id.gridViewCartelera);
        assertEquals(5, titles(grid).size());
        // A two-letter query leaves all 5 films, "Noc" narrows to one, and a single letter keeps
        // that filter instead of resetting it; only the empty query brings all 5 back.
        search(main, "No");
        assertEquals(5, titles(grid).size());
        search(main, "Noc");
        assertEquals(Arrays.asList("Noche Roja"), titles(grid));
        search(main, "N");
        assertEquals(Arrays.asList("Noche Roja"), titles(grid));
        search(main, "");
        assertEquals(5, titles(grid).size());
    }

    @Test
    public void badgesAndAboutDialogs() {
        MainActivity main = downloaded();
        drawer(main, "¿Qué significan los íconos?");
        assertTrue(main.getFragmentManager().findFragmentByTag("badges_dialog") instanceof BadgesDialogFragment);
        drawer(main, "Acerca de");
        DialogFragment about = (DialogFragment) main.getFragmentManager().findFragmentByTag("about_dialog");
        assertTrue(about instanceof AboutDialogFragment);
        AlertDialog d = (AlertDialog) about.getDialog();
        assertTrue(d.isShowing());
        String text = Shadows.shadowOf(d).getTitle() + " " + Shadows.shadowOf(d).getMessage();
        // The about dialog's title and message together must contain the app name and the version
        // string.
        assertTrue(text, text.contains("AppCine") && text.contains("2.1"));
    }

    @Test
    public void responsabilidadAndLicenciasScreens() {
        MainActivity main = downloaded();
        // Each row holds a drawer label, the activity it must start and a string resource whose
        // text must appear exactly once on that screen.
        Object[][] cases = {{"Responsabilidad", ResponsabilidadActivity.class, R.string.responsabilidad_texto},
                {"Licencias", LicenciasActivity.class, R.string.licencias_texto}};
        for (Object[] c : cases) {
            drawer(main, (String) c[0]);
            Intent it = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) c[1]).getName(), it.getComponent().getClassName());
            // Unchecked cast, since the table holds plain Objects.
            Activity screen = launch((Class<? extends Activity>) c[1], it);
            ArrayList<View> found = new ArrayList<>();
            String text = main.getString((Integer) c[2]);
            screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, found.size());
        }
    }

    @Test
    public void feedbackRateAndShareIntents() {
        MainActivity main = downloaded();
        drawer(main, "Enviar comentarios");
        Intent it = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, it.getAction());
        // Feedback starts ACTION_SEND with one recipient and a fixed subject; rating opens a
        // market URI for the package; sharing wraps an ACTION_SEND in a chooser whose text names
        // the package id.
        assertArrayEquals(new String[]{"feedback@cartelera.example"}, it.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback:Vamos al Cine!", it.getStringExtra(Intent.EXTRA_SUBJECT));
        drawer(main, "Calificar la app");
        it = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("market://details?id=cl.talvatra.appcine", it.getDataString());
        drawer(main, "Compartir la app");
        it = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, it.getAction());
        Intent share = it.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=cl.talvatra.appcine"));
    }

    @Test
    public void changelogSplitsEntriesOnFirstLaunch() {
        // launchMain() alone, with no download, already shows the changelog dialog tagged
        // "changes_dialog".
        MainActivity main = launchMain();
        DialogFragment f = (DialogFragment) main.getFragmentManager().findFragmentByTag("changes_dialog");
        assertTrue(f instanceof ChangeLogDialogFragment);
        ListView lv = f.getDialog().findViewById(R.id.listViewChangeLog);
        String[] changes = main.getResources().getStringArray(R.array.changelog);
        // Every entry of the changelog array becomes one row; the first entry is split into two
        // lines, while the last stays whole in the first view and hides the second.
        assertEquals(changes.length, lv.getAdapter().getCount());
        View split = lv.getAdapter().getView(0, null, lv);
        assertEquals("Cines cercanos", ((TextView) split.findViewById(R.id.textViewRowChangeLogFirst)).getText().toString());
        assertEquals("Encuentra los cines más cercanos a tu ubicación",
                ((TextView) split.findViewById(R.id.textViewRowChangeLogSecond)).getText().toString());
        View whole = lv.getAdapter().getView(changes.length - 1, null, lv);
        assertEquals(changes[changes.length - 1], ((TextView) whole.findViewById(R.id.textViewRowChangeLogFirst)).getText().toString());
        assertEquals(View.GONE, whole.findViewById(R.id.textViewRowChangeLogSecond).getVisibility());
    }

    @Test
    public void changelogShowsOncePerVersionCode() {
        launchMain();
        // A second launch shows no dialog; after the stored "last_version_code" is changed to 11
        // the next launch shows it again, and commit() writes synchronously so that launch sees
        // the new value.
        assertNull(launchMain().getFragmentManager().findFragmentByTag("changes_dialog"));
        RuntimeEnvironment.getApplication().getSharedPreferences("CineAppPrefs", Context.MODE_PRIVATE)
                .edit().putInt("last_version_code", 11).commit();
        assertNotNull(launchMain().getFragmentManager().findFragmentByTag("changes_dialog"));
    }

    @Test
    public void appStartsWithCineApplication() {
        // Robolectric instantiates the application class, so this checks it is CineApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CineApplication);
    }
}
