/*
 * Tests PeliculasDBAdapter and MainActivity's Cartelera grid. The insert helper fills only id,
 * name, release date, country and the upcoming flag, then returns insertPelicula's code. The tests
 * cover the grid order, insertPelicula's result codes, how favourite cinemas narrow getPeliculas
 * but not the name search, and the age cut of checkEstrenos.
 */
package cl.talvatra.appcine;

import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cl.talvatra.appcine.activities.MainActivity;
import cl.talvatra.appcine.db.CarteleraCineDBAdapter;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.model.Pelicula;

import static org.junit.Assert.*;

/**
 * The Cartelera grid from the database, and the rules of the peliculas table it rests on.
 */
public class CarteleraTest extends AppTest {
    private PeliculasDBAdapter peliculas;

    @Before
    public void openDatabase() {
        peliculas = new PeliculasDBAdapter(RuntimeEnvironment.getApplication());
        peliculas.open();
    }

    /**
     * Returns insertPelicula's code unchanged so that tests can assert on it.
     */
    private int insert(long id, String nombre, String fecha_estreno, int proximo_estreno) {
        Pelicula p = new Pelicula();
        p.id = id;
        p.nombre = nombre;
        p.fecha_estreno = fecha_estreno;
        p.pais = "Chile";
        p.proximo_estreno = proximo_estreno;
        return peliculas.insertPelicula(p);
    }

    private static List<String> nombres(List<Pelicula> list) {
        List<String> nombres = new ArrayList<>();
        for (Pelicula p : list)
            nombres.add(p.nombre);
        return nombres;
    }

    @Test
    public void startShowsTheFilmsOfTheDatabaseFavouritesFirstThenNewest() {
        insert(1, "Vieja", "01/01/2020", 0);
        insert(2, "Reciente", "01/06/2021", 0);
        insert(3, "Favorita", "01/01/2019", 0);
        // Film 4 is an upcoming release and must not reach the grid.
        insert(4, "Pronto", "01/01/2031", 1);
        peliculas.setFavorita(3, true);

        MainActivity main = launchMain();

        assertEquals("Cartelera", main.getTitle());
        // The favourite leads despite the oldest date, and the rest follow newest release first:
        // 01/06/2021 before 01/01/2020.
        assertEquals(Arrays.asList("Favorita", "Reciente", "Vieja"), titles((GridView) main.findViewById(R.id.gridViewCartelera)));
    }

    @Test
    public void insertPeliculaReportsWhatItDid() {
        // The asserted codes: a new film gives 0, the same id with the upcoming flag changed from
        // 1 to 0 gives -4, and an unchanged repeat gives -1.
        assertEquals(0, insert(1, "A", "01/01/2020", 1));
        assertEquals(-4, insert(1, "A", "01/01/2020", 0));
        assertEquals(-1, insert(1, "A", "01/01/2020", 0));

        CarteleraCineDBAdapter carteleras = new CarteleraCineDBAdapter(RuntimeEnvironment.getApplication());
        carteleras.open();
        carteleras.insertCarteleraCinePelicula(7, 1);
        Pelicula inactiva = peliculas.getPeliculaByID(1);
        inactiva.activa = 0;
        // Sending a stored film with activa 0 returns -2, deletes it and also drops its cartelera
        // rows, checked here for cinema 7.
        assertEquals(-2, peliculas.insertPelicula(inactiva));
        assertNull(peliculas.getPeliculaByID(1));
        assertTrue(carteleras.getCartelerasByPelicula(1).isEmpty());

        // The same inactive film, now absent, returns -3 and is not stored again.
        assertEquals(-3, peliculas.insertPelicula(inactiva));
        assertNull(peliculas.getPeliculaByID(1));
    }

    @Test
    public void favouriteCinemasLimitTheCarteleraButNotTheSearch() {
        insert(1, "Uno", "01/01/2020", 0);
        insert(2, "Dos", "01/06/2021", 0);
        insert(3, "Tres", "01/01/2022", 0);
        CineDBAdapter cines = new CineDBAdapter(RuntimeEnvironment.getApplication());
        cines.open();
        // The cinemas carry only an id. Cinema 1 shows films 1 and 2, and cinema 2 shows film 3.
        for (int id = 1; id <= 2; id++) {
            Cine c = new Cine();
            c.id = id;
            cines.insertCine(c);
        }
        CarteleraCineDBAdapter carteleras = new CarteleraCineDBAdapter(RuntimeEnvironment.getApplication());
        carteleras.open();
        carteleras.insertCarteleraCinePelicula(1, 1);
        carteleras.insertCarteleraCinePelicula(1, 2);
        carteleras.insertCarteleraCinePelicula(2, 3);
        // With no favourite cinema every film is listed, newest release first.
        assertEquals(Arrays.asList("Tres", "Dos", "Uno"), nombres(peliculas.getPeliculas()));

        // With cinema 1 as favourite, only its films remain, so Tres, shown only at cinema 2,
        // drops out.
        cines.setFavorito(1, true);
        assertEquals(Arrays.asList("Dos", "Uno"), nombres(peliculas.getPeliculas()));
        // A favourite film then goes ahead of the newer Dos.
        peliculas.setFavorita(1, true);
        assertEquals(Arrays.asList("Uno", "Dos"), nombres(peliculas.getPeliculas()));
        // The search ignores the cinema filter: Tre still finds Tres, whose only cinema is not a
        // favourite.
        assertEquals(Arrays.asList("Tres"), nombres(peliculas.getPeliculas("Tre")));
    }

    @Test
    public void checkEstrenosUnmarksFilmsReleasedFiveOrMoreDaysAgo() {
        // Dates use the dd/MM/yyyy form that the stored films carry.
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -4);
        insert(1, "Cuatro dias", format.format(day.getTime()), 0);
        day.add(Calendar.DATE, -1);
        // Film 1 was released four days before today and film 2 five days before, so the cut falls
        // between four and five days.
        insert(2, "Cinco dias", format.format(day.getTime()), 0);

        peliculas.checkEstrenos();

        assertTrue(peliculas.getPeliculaByID(1).nueva);
        assertFalse(peliculas.getPeliculaByID(2).nueva);
    }
}
