/*
 * Drives DetailActivity, DetailProximoEstrenoActivity and CineBrowserActivity: opening a detail
 * from a grid poster, keeping tabs and pager in step, the showtimes and ratings downloads,
 * favourite toggling from the heart and the menu, the horarios tab, synopsis expansion and the
 * trailer intent. detail() launches DetailActivity with a long "id_pelicula" extra. film() and
 * first() read back through a fresh PeliculasDBAdapter on each call, so they see what the activity
 * just wrote. A server.reply set before a launch changes what that activity's downloads receive,
 * and runTasks() lets those downloads finish before the assertions run.
 */
package cl.talvatra.appcine;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import cl.talvatra.appcine.activities.CineBrowserActivity;
import cl.talvatra.appcine.activities.DetailActivity;
import cl.talvatra.appcine.activities.DetailProximoEstrenoActivity;
import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.db.CineAppDatabaseHelper;
import cl.talvatra.appcine.db.HorariosDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.model.Pelicula;

import static org.junit.Assert.*;

public class DetailTest extends AppTest {
    /**
     * The two rate rows whose visibility decides whether IMDb and Tomatoes ratings are shown.
     */
    private static final int IMDB = R.id.layoutDescripcionIMDBRate, TOM = R.id.layoutDescripcionTomatoesRate;
    /**
     * The favourite tooltip; the favourite test expects it once for the heart click and not again
     * for the menu toggles.
     */
    private static final String TIP = "\u00a1Pel\u00edcula favorita! Ahora se mantendr\u00e1 al inicio de tu cartelera";

    private DetailActivity detail(long id) {
        return launch(DetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id_pelicula", id));
    }

    /**
     * Opens a new adapter on the application context for every call.
     */
    private static PeliculasDBAdapter db() {
        PeliculasDBAdapter db = new PeliculasDBAdapter(RuntimeEnvironment.getApplication());
        db.open();
        return db;
    }

    private static Pelicula film(long id) {
        return db().getPeliculaByID(id);
    }

    private static long first() {
        // Id of the first film in getPeliculas order, used to check that a favourite moves to the
        // top.
        return db().getPeliculas().get(0).id;
    }

    /** Clicks the poster of the grid cell titled title; gives the intent it started. */
    private static Intent clickPoster(Activity act, GridView grid, String title) {
        // Only laid-out children are scanned, so the cell must already be in the grid; with no
        // matching title nothing is clicked and getNextStartedActivity returns null, which makes
        // the caller's assertion throw.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (title.equals(text(grid.getChildAt(i), R.id.textViewCellPeliculaNombre)))
                grid.getChildAt(i).findViewById(R.id.imageViewCellPelicula).performClick();
        return Shadows.shadowOf(act).getNextStartedActivity();
    }

    private static String text(Object v, int id) {
        // Accepts an Activity or a View; for an activity the search starts at its decor view.
        View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int res(android.graphics.drawable.Drawable d) {
        // Compares drawables by the resource id Robolectric created them from.
        return Shadows.shadowOf(d).getCreatedFromResId();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void posterOpensDetailWithDescripcionAndTabsInStepWithPager() {
        MainActivity main = downloaded();
        Intent i = clickPoster(main, main.findViewById(R.id.gridViewCartelera), "Noche Roja");
        assertEquals(DetailActivity.class.getName(), i.getComponent().getClassName());
        // Clicking the "Noche Roja" poster passes film id 2.
        assertEquals(2L, i.getLongExtra("id_pelicula", 0));
        DetailActivity d = launch(DetailActivity.class, i);
        assertEquals("Noche Roja", d.getActionBar().getTitle());
        assertEquals("Red Night", text(d, R.id.textViewTituloOriginal));
        assertEquals("Daniel Kerrigan", text(d, R.id.textViewDescripcionDirector));
        assertEquals("118 min", text(d, R.id.textViewDescripcionDuracion));
        assertEquals("Jueves 19 de noviembre de 2026", text(d, R.id.textViewDescripcionFecha));
        ViewPager pager = d.findViewById(R.id.pager);
        // Checked both ways: moving the pager selects the action bar tab, and selecting a tab
        // moves the pager.
        pager.setCurrentItem(1);
        assertEquals(1, d.getActionBar().getSelectedNavigationIndex());
        d.getActionBar().selectTab(d.getActionBar().getTabAt(0));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void showtimesAndRatesDownloadFillDatabaseAndRateRows() throws Exception {
        downloaded();
        DetailActivity d = detail(1);
        // Before runTasks() the IMDb row is hidden; it becomes visible only once the rate download
        // has run.
        assertEquals(View.GONE, shown(d, IMDB));
        runTasks();
        HorariosDBAdapter h = new HorariosDBAdapter(d);
        h.open();
        assertEquals(2, h.getHorariosFecha(1, 1, "10-12-2026", new ArrayList<>()).size());
        assertEquals("17:00", h.getHorariosFecha(3, 1, "11-12-2026", new ArrayList<>()).get(0).hora);
        // The film's horario_last_update must equal the server's timestamp string parsed to
        // milliseconds.
        long last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2026-11-30 09:00:00").getTime();
        assertEquals(last, film(1).horario_last_update);
        assertEquals(View.VISIBLE, shown(d, IMDB));
        assertEquals("7.1", text(d, R.id.textViewDescripcionIMDBrate));
        assertEquals("88%", text(d, R.id.textViewDescripcionTomatoesrate));
        assertEquals(R.drawable.tomatoes_fresh, res(((ImageView) d.findViewById(R.id.imageViewDescripcionTomatoesrate)).getDrawable()));
        // The click adds a dialog fragment tagged "rates_dialog"; idling the looper commits it
        // before the lookup.
        d.findViewById(IMDB).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(d.getFragmentManager().findFragmentByTag("rates_dialog"));
        // The stored rates show on the next visit before any download.
        DetailActivity again = detail(1);
        assertEquals("7.1", text(again, R.id.textViewDescripcionIMDBrate));
        assertEquals("88%", text(again, R.id.textViewDescripcionTomatoesrate));
    }

    @Test
    public void aBrokenShowtimeEntryStoresNoneAndEndsTheTransaction() {
        downloaded();
        // The second showtime entry carries only cine_id, so the whole batch is rejected: the
        // valid first entry is not stored and no database transaction is left open.
        server.reply("/apps/cineapp/get_times.php", "{\"horarios\":[{\"cine_id\":1,\"dia\":1,\"hora\":\"18:00\","
                + "\"fecha\":\"10-12-2026\",\"pelicula_id\":1,\"tipo_horario\":1,\"last_update\":\"2026-12-01 10:00:00\"},{\"cine_id\":1}]}");
        DetailActivity d = detail(1);
        runTasks();
        assertFalse(CineAppDatabaseHelper.getInstance(d).getWritableDatabase().inTransaction());
        HorariosDBAdapter h = new HorariosDBAdapter(d);
        h.open();
        assertEquals(0, h.getHorariosFecha(1, 1, "10-12-2026", new ArrayList<>()).size());
    }

    @Test
    public void emptyOrErrorRatesAnswersLeaveTheirRowHidden() {
        downloaded();
        // An empty answer on "/" hides the IMDb row while the Tomatoes value of 88% still arrives.
        server.reply("/", "");
        DetailActivity d = detail(1);
        runTasks();
        assertEquals(View.GONE, shown(d, IMDB));
        assertEquals("88%", text(d, R.id.textViewDescripcionTomatoesrate));
        // An error object on the Tomatoes path hides only that row; film 3's IMDb row still shows.
        server.reply("/api/public/v1.0/movies.json", "{\"error\":\"Invalid key\"}");
        DetailActivity d3 = detail(3);
        runTasks();
        assertEquals(View.VISIBLE, shown(d3, IMDB));
        assertEquals(View.GONE, shown(d3, TOM));
    }

    @Test
    public void unknownTitleHidesRatesAndTomatoesUnder60IsRotten() {
        downloaded();
        // For film 5 no rating arrives and both rows stay hidden.
        DetailActivity unknown = detail(5);
        runTasks();
        assertEquals(View.GONE, shown(unknown, IMDB));
        assertEquals(View.GONE, shown(unknown, TOM));
        DetailActivity rotten = detail(2);
        runTasks();
        // 59% uses the rotten icon, while the broadcast below with 60 uses the fresh one, so the
        // threshold is at 60 inclusive.
        assertEquals("59%", text(rotten, R.id.textViewDescripcionTomatoesrate));
        assertEquals(R.drawable.tomatoes_rotten, res(((ImageView) rotten.findViewById(R.id.imageViewDescripcionTomatoesrate)).getDrawable()));
        DetailActivity fresh = detail(3);
        // The "update_rate_imdb" broadcast reaches the activity's receiver without a download, so
        // the display rules run on chosen values: "-1" hides the IMDb row.
        fresh.sendBroadcast(new Intent("update_rate_imdb").putExtra("imdb_rate", "-1").putExtra("tomatoes_rate", "60"));
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, shown(fresh, IMDB));
        assertEquals("60%", text(fresh, R.id.textViewDescripcionTomatoesrate));
        assertEquals(R.drawable.tomatoes_fresh, res(((ImageView) fresh.findViewById(R.id.imageViewDescripcionTomatoesrate)).getDrawable()));
    }

    @Test
    public void heartAndMenuFavouriteFlipFilmWithOneTooltip() {
        downloaded();
        DetailActivity d = detail(1);
        MenuItem fav = Shadows.shadowOf(d).getOptionsMenu().findItem(R.id.action_favorite_movie);
        assertEquals(R.drawable.heart_empty, res(fav.getIcon()));
        ImageView heart = d.findViewById(R.id.imageViewFavorita);
        // Toasts are cancelled before and after the heart click, so the last check covers only the
        // two menu toggles.
        SuperToast.cancelAllSuperToasts();
        heart.performClick();
        assertTrue(toasts().contains(TIP));
        SuperToast.cancelAllSuperToasts();
        assertTrue(film(1).favorita);
        // A favourite film sorts first; unfavouriting it lets another film take the first place.
        assertEquals(1, first());
        assertEquals(R.drawable.heart_flat_full, res(heart.getDrawable()));
        d.onOptionsItemSelected(fav);
        assertFalse(film(1).favorita);
        assertNotEquals(1, first());
        d.onOptionsItemSelected(fav);
        assertTrue(film(1).favorita);
        assertEquals(1, first());
        // The menu uses heart_full while the heart view uses heart_flat_full for the same
        // favourite state.
        assertEquals(R.drawable.heart_full, res(fav.getIcon()));
        assertFalse(toasts().contains(TIP));
    }

    @Test
    public void horariosTabListsCinemasAndOpensTheirPage() {
        downloaded();
        DetailActivity d = detail(1);
        ((ViewPager) d.findViewById(R.id.pager)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        ListView list = d.findViewById(R.id.listViewHorariosPelicula);
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("Cine Arte Bellavista", text(row, R.id.textViewRowCine));
        row.findViewById(R.id.buttonRowCineVer).performClick();
        Intent i = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(CineBrowserActivity.class.getName(), i.getComponent().getClassName());
        // The expected url carries cinema id 3 and film id 1 in its path, and the browser opens it
        // under the cinema's name.
        String url = "http://www.cines.example/cine/3/pelicula/1";
        assertEquals(url, i.getStringExtra("url"));
        CineBrowserActivity b = launch(CineBrowserActivity.class, i);
        assertEquals("Cine Arte Bellavista", b.getTitle().toString());
        // The WebView is expected as the first child of the content view, and it must have loaded
        // the same url.
        WebView web = (WebView) ((ViewGroup) b.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void setTiposHorariosIsReadBackByNextDetail() {
        downloaded();
        DetailActivity d = detail(1);
        // The default holds all seven types; setTiposHorarios persists the choice for the next
        // detail, and an empty list stays empty instead of going back to the default.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), d.tiposHorarios);
        d.setTiposHorarios(new ArrayList<>(Arrays.asList(2, 5)));
        assertEquals(Arrays.asList(2, 5), detail(2).tiposHorarios);
        d.setTiposHorarios(new ArrayList<>());
        assertEquals(Arrays.asList(), detail(3).tiposHorarios);
    }

    @Test
    public void upcomingPosterOpensItsDetailWithFavouriteAndSynopsis() {
        MainActivity main = downloaded();
        main.goProximosEstrenos(null);
        ShadowLooper.idleMainLooper();
        Intent i = clickPoster(main, main.findViewById(R.id.gridViewProximosEstrenos), "Marea Alta");
        assertEquals(DetailProximoEstrenoActivity.class.getName(), i.getComponent().getClassName());
        DetailProximoEstrenoActivity p = launch(DetailProximoEstrenoActivity.class, i);
        assertEquals("High Tide", text(p, R.id.textViewTituloOriginal));
        assertEquals("Martes 15 de enero de 2030", text(p, R.id.textViewDescripcionFecha));
        ImageView heart = p.findViewById(R.id.imageViewFavorita);
        heart.performClick();
        // Film 6 is an upcoming release, and its heart flips the same favorita flag as a current
        // film's.
        assertTrue(film(6).favorita);
        assertEquals(R.drawable.heart_flat_full, res(heart.getDrawable()));
        heart.performClick();
        assertFalse(film(6).favorita);
        TextView sinopsis = p.findViewById(R.id.textViewDescripcionSinopsis);
        sinopsis.performClick();
        // One click on the synopsis raises maxLines to 200; in DetailActivity a second click
        // returns it to 6.
        assertEquals(200, sinopsis.getMaxLines());
    }

    @Test
    public void synopsisTogglesAndTrailerOpensItsUrl() {
        downloaded();
        DetailActivity d = detail(1);
        TextView sinopsis = d.findViewById(R.id.textViewDescripcionSinopsis);
        sinopsis.performClick();
        assertEquals(200, sinopsis.getMaxLines());
        sinopsis.performClick();
        assertEquals(6, sinopsis.getMaxLines());
        // The trailer button starts an ACTION_VIEW intent on the film's video url.
        d.findViewById(R.id.buttonGoTrailer).performClick();
        Intent t = Shadows.shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, t.getAction());
        assertEquals("http://videos.example/watch?v=vid0037", t.getDataString());
    }
}
