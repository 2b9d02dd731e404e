package cl.talvatra.appcine;

import android.widget.GridView;

import org.junit.Test;

import cl.talvatra.appcine.activities.MainActivity;

import static org.junit.Assert.*;

public class DescargaTest extends AppTest {

    @Test
    public void firstLaunchFillsTheCarteleraFromTheServer() {
        MainActivity main = launchMain();
        GridView grid = main.findViewById(R.id.gridViewCartelera);
        assertEquals(0, grid.getAdapter().getCount());
        runTasks();
        System.out.println("TITLES " + titles(grid));
        System.out.println("TOASTS " + toasts());
    }
}
