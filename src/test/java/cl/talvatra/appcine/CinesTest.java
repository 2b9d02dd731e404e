/*
 * Exercises the cinema screens of MainActivity under Robolectric: going from the favourites
 * fragment through the region picker into a region's cinema list, filtering that list with the
 * search view, toggling favourites from a row, and opening CineActivity. The last test calls
 * CineDBAdapter and PeliculasDBAdapter directly. Each test starts from downloaded(), and every
 * expected id and title depends on the data it leaves in the database. The helpers shown() and
 * ids() turn the fragment manager and list adapters into plain values for the assertions.
 * Favourites written through a CineDBAdapter are seen by the activity in the same test, so the
 * order of steps inside a test matters.
 */
package cl.talvatra.appcine;

import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cl.talvatra.appcine.activities.CineActivity;
import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.fragments.CarteleraByCineFragment;
import cl.talvatra.appcine.fragments.CinesFavoritosFragment;
import cl.talvatra.appcine.fragments.CinesFragment;
import cl.talvatra.appcine.fragments.RegionesFragment;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.model.Pelicula;

import static org.junit.Assert.*;

public class CinesTest extends AppTest {

    /**
     * Fragment transactions are committed on the main looper, so idling it first lets
     * findFragmentById return the fragment just requested instead of the one it replaces.
     */
    private static Fragment shown(MainActivity main) {
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static List<Integer> ids(List<Cine> cines) {
        List<Integer> ids = new ArrayList<>();
        for (Cine c : cines)
            ids.add(c.id);
        return ids;
    }

    /**
     * Reads the adapter rather than the ListView's child views, so rows count even before layout;
     * every item is cast to Cine, so an adapter holding other types throws ClassCastException.
     */
    private static List<Integer> ids(ListView lv) {
        List<Cine> cines = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            cines.add((Cine) lv.getAdapter().getItem(i));
        return ids(cines);
    }

    /** Cines favoritos, its add action, then the region at position; returns the cinemas' list. */
    private ListView regionCines(MainActivity main, int position) {
        // The steps follow the UI order: the add action only exists in the options menu once the
        // favourites fragment is showing, and the region picker is pushed onto the back stack,
        // which is why exactly one entry is expected.
        main.goCinesFavoritos(null);
        assertTrue(shown(main) instanceof CinesFavoritosFragment);
        Menu menu = Shadows.shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.action_add_cine_favorito).isVisible());
        assertTrue(main.onOptionsItemSelected(menu.findItem(R.id.action_add_cine_favorito)));
        RegionesFragment regiones = (RegionesFragment) shown(main);
        assertEquals(1, main.getFragmentManager().getBackStackEntryCount());
        ListView lv = regiones.getListView();
        assertEquals("Región Metropolitana", lv.getAdapter().getItem(12));
        // getView with a null convertView builds a fresh row for the click, and position is passed
        // as both the position and the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        assertTrue(shown(main) instanceof CinesFragment);
        // Looked up on the activity after the click, because CinesFragment has replaced the picker
        // and owns this list.
        return main.findViewById(R.id.listViewCines);
    }

    @Test
    public void aRegionListsItsCinemasAndTheSearchBoxFiltersThem() {
        MainActivity main = downloaded();
        ListView lv = regionCines(main, 12);
        // List position 12 here and region id 13 in the last test yield the same cinemas 1, 2, 3.
        assertEquals(Arrays.asList(1, 2, 3), ids(lv));
        SearchView search = (SearchView) Shadows.shadowOf(main).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        // setQuery without submitting still fires the text-change listener, and the same adapter
        // is filtered in place, so lv is read again without finding it anew: "Bel" keeps only 3,
        // "Apo" only 1, and the empty query restores all three.
        search.setQuery("Bel", false);
        assertEquals(Arrays.asList(3), ids(lv));
        search.setQuery("Apo", false);
        assertEquals(Arrays.asList(1), ids(lv));
        search.setQuery("", false);
        assertEquals(Arrays.asList(1, 2, 3), ids(lv));
    }

    @Test
    public void theHeartTogglesAFavouriteAndTheCarteleraThenShowsOnlyItsFilms() {
        MainActivity main = downloaded();
        ListView lv = regionCines(main, 12);
        // Row 2 of the region list is cinema 3, the third id asserted above.
        View row = lv.getAdapter().getView(2, null, lv);
        ImageView heart = row.findViewById(R.id.imageViewHeartCineFavorito);
        View button = row.findViewById(R.id.imageViewFavoritoButton);
        CineDBAdapter cdb = new CineDBAdapter(main);
        cdb.open();
        // Each click flips the favourite flag in the database and swaps the heart drawable,
        // checked by the resource it was created from.
        button.performClick();
        assertEquals(R.drawable.heart_flat_full, Shadows.shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertEquals(Arrays.asList(3), ids(cdb.getCinesFavoritos()));
        button.performClick();
        assertEquals(R.drawable.heart_flat_empty, Shadows.shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertTrue(cdb.getCinesFavoritos().isEmpty());
        // A third click marks cinema 3 as favourite again; the cartelera assertions below rely on
        // this odd number of clicks.
        button.performClick();
        main.goCartelera(null);
        shown(main);
        // Compared as sets, so only which films appear is checked, not their order in the grid.
        assertEquals(new HashSet<>(Arrays.asList("Los Andes", "Cuentas Pendientes")),
                new HashSet<>(titles(main.findViewById(R.id.gridViewCartelera))));
    }

    @Test
    public void favouritesListShowsCarteleraRemovesAndOpensCineActivity() {
        MainActivity main = downloaded();
        CineDBAdapter cdb = new CineDBAdapter(main);
        cdb.open();
        // Favourites are set in the database before navigating, and the list shows them in id
        // order 1, 4.
        cdb.setFavorito(1, true);
        cdb.setFavorito(4, true);
        main.goCinesFavoritos(null);
        shown(main);
        ListView lv = main.findViewById(R.id.listViewCinesFavoritos);
        assertEquals(Arrays.asList(1, 4), ids(lv));

        View row = lv.getAdapter().getView(0, null, lv);
        // In the favourites list the row's button is labelled "Cartelera"; clicking it opens
        // CarteleraByCineFragment and sets the activity title to that cinema's name.
        assertEquals("Cartelera", ((TextView) row.findViewById(R.id.textViewFavoritoButtonCineFavorito)).getText().toString());
        row.findViewById(R.id.imageViewFavoritoButton).performClick();
        assertTrue(shown(main) instanceof CarteleraByCineFragment);
        assertEquals("Cine Plaza Oriente", main.getTitle().toString());
        assertEquals(Arrays.asList("El Último Faro", "Noche Roja", "Los Andes"),
                titles(main.findViewById(R.id.gridViewCartelera)));

        // popBackStackImmediate returns true only when an entry existed, proving the cartelera was
        // pushed; the list is looked up again because the favourites view was rebuilt.
        assertTrue(main.getFragmentManager().popBackStackImmediate());
        lv = main.findViewById(R.id.listViewCinesFavoritos);
        // The remove button drops cinema 1 both from the shown list and from getCinesFavoritos.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.buttonRemoveCineFavorito).performClick();
        assertEquals(Arrays.asList(4), ids(lv));
        assertEquals(Arrays.asList(4), ids(cdb.getCinesFavoritos()));

        // A click on the row itself, not its button, starts CineActivity; getIntExtra falls back
        // to 0, so a missing CINE_ID extra fails the check.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        Intent started = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CineActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("CINE_ID", 0));
    }

    @Test
    public void cineActivityShowsTheCinemaAndItsFilms() {
        MainActivity main = downloaded();
        // Launched straight from an intent, so the title, address, comuna, phone and films all
        // come from the database row for cinema 4.
        CineActivity cine = launch(CineActivity.class, new Intent(main, CineActivity.class).putExtra("CINE_ID", 4));
        assertEquals("Cine Marina Viña", cine.getTitle().toString());
        assertEquals("Av. Libertad 1348", ((TextView) cine.findViewById(R.id.textViewCineDireccion)).getText().toString());
        assertEquals("Viña del Mar", ((TextView) cine.findViewById(R.id.textViewCineComuna)).getText().toString());
        assertEquals("+56 32 268 9050", ((TextView) cine.findViewById(R.id.textViewCineTelefono)).getText().toString());
        assertEquals(Arrays.asList("Cuentas Pendientes", "Jardín de Invierno", "El Último Faro"),
                titles(cine.findViewById(R.id.gridViewCartelera)));
    }

    @Test
    public void cinemasByRegionAndTextAndFilmsOfACinema() {
        MainActivity main = downloaded();
        CineDBAdapter cdb = new CineDBAdapter(main);
        cdb.open();
        // Region 1 has no cinemas and gives an empty list.
        assertEquals(Arrays.asList(1, 2, 3), ids(cdb.getCinesByRegion(13)));
        assertEquals(Arrays.asList(4, 5), ids(cdb.getCinesByRegion(5)));
        assertTrue(cdb.getCinesByRegion(1).isEmpty());
        // The two-argument overload filters by text only within the given region, so "Lib" finds
        // nothing in region 13.
        assertEquals(Arrays.asList(2), ids(cdb.getCinesByRegion(13, "Flo")));
        assertEquals(Arrays.asList(5), ids(cdb.getCinesByRegion(5, "Bra")));
        assertTrue(cdb.getCinesByRegion(13, "Lib").isEmpty());

        PeliculasDBAdapter pdb = new PeliculasDBAdapter(main);
        pdb.open();
        // Film 1 is marked favourite before the query; the expected list begins with "Los Andes",
        // so result order is part of the check, and an unknown cinema id gives an empty list.
        pdb.setFavorita(1, true);
        List<String> names = new ArrayList<>();
        for (Pelicula p : pdb.getPeliculasFromCine(1))
            names.add(p.nombre);
        assertEquals(Arrays.asList("Los Andes", "El Último Faro", "Noche Roja"), names);
        assertTrue(pdb.getPeliculasFromCine(99).isEmpty());
    }
}
