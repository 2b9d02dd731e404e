/*
 * Shows one movie, loaded from the local database by the id in the launching intent, as action bar
 * tabs that stay in step with a ViewPager filled by AppSectionsPagerAdapter. While the screen is
 * being created, a background task starts downloading showtimes for the movie's original title,
 * given the stored last-update time and the movie id. The chosen showtime type codes are read from
 * shared preferences on creation and written back by setTiposHorarios as comma-separated text. The
 * favourite menu action toggles the movie's flag, swaps the heart icon, and shows a tooltip the
 * first time it is used. updateHorario turns a non-null date into a broadcast.
 */
package cl.talvatra.appcine.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.fragments.RatesDialogFragment;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.rest.DescargarTimesAsync;
import cl.talvatra.appcine.utils.AppValues;
import cl.talvatra.appcine.widget.AppSectionsPagerAdapter;
import cl.talvatra.appcine.widget.TextViewEx;

import com.github.johnpersano.supertoasts.SuperToast;

import java.util.ArrayList;
import java.util.Date;

/**
 * Listens to its own action bar tabs, so selecting a tab moves the pager, while the page listener
 * set in onCreate moves the tab on a swipe.
 */
public class DetailActivity extends Activity implements ActionBar.TabListener {

    /**
     * Intent action sent by updateHorario; receivers read the time from the long extra fecha_long.
     */
    public static final String UPDATE_HORARIO_CAST = "update_horario";
    public static final String UPDATE_RATE_IMDB = "update_rate_imdb";
    /**
     * File that holds selectTiposHorarios; the favourites tooltip flag is read from
     * AppValues.PREFS_NAME instead.
     */
    public static final String PREFS_NAME = "cineappPrefs";

    /**
     * Set once in onCreate from the database; favoriteMovie changes its favorita flag through
     * setFavorita.
     */
    public Pelicula pelicula;

    /**
     * Captured in onCreateOptionsMenu so favoriteMovie can change the first item's icon; it is
     * null until the menu has been created.
     */
    private Menu menu;

    AppSectionsPagerAdapter sectionsPagerAdapter;

    ViewPager viewPager;

    /**
     * Selected showtime type codes; replaced in onCreate from preferences and by setTiposHorarios.
     */
    public ArrayList<Integer> tiposHorarios = new ArrayList<>();

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after the activity finishes, so leaving uses the custom open and close
        // animations instead of the default ones.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 when the intent carries no id_pelicula extra.
        final long pelicula_id = this.getIntent().getLongExtra("id_pelicula", 0);
        PeliculasDBAdapter pDB = new PeliculasDBAdapter(this);
        pDB.open();
        pelicula = pDB.getPeliculaByID(pelicula_id);
        // The adapter is closed right after the single lookup; only the in-memory movie object is
        // kept.
        pDB.close();


        // horario_last_update holds milliseconds since the epoch, which the download task receives
        // as a Date.
        Date last_update = new Date(pelicula.horario_last_update);
        // The download is started before the layout is set, so it runs while the UI is being
        // built.
        descargarHorarios(last_update);

        setContentView(R.layout.detalle_activity);


        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);


        final ActionBar actionBar = getActionBar();
        // Enable the Up button
        actionBar.setHomeButtonEnabled(true);
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle(pelicula.nombre);


        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        sectionsPagerAdapter = new AppSectionsPagerAdapter(getFragmentManager(), this);

        // Set up the ViewPager, attaching the adapter and setting up a listener
        // for when the user swipes between sections.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        for (int i = 0; i < sectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setCustomView(sectionsPagerAdapter.getTitleView(i))
                            .setTabListener(this));
        }


        /* UPDATE TIPOS HORARIOS TO SHOW IN TIMES */
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Stored as comma-separated integers that setTiposHorarios writes. The default selects
        // types 1 through 7. An empty selection is stored as "" and read back as an empty list.
        String selectTiposHorarios = settings.getString("selectTiposHorarios", "1,2,3,4,5,6,7");
        String[] tmpTimes = selectTiposHorarios.split(",");

        // Capacity matches the token count; for example "2,5" splits into "2" and "5" and yields
        // [2, 5]. A non-numeric token would make parseInt throw.
        tiposHorarios = new ArrayList<>(tmpTimes.length);
        for (String time : tmpTimes)
            if (!time.isEmpty())
                tiposHorarios.add(Integer.parseInt(time));
    }

    @SuppressLint("NewApi")
    private void descargarHorarios(Date last_update) {
        // The task gets this activity, the last-update date and the movie id; the original title
        // is its single execute argument.
        DescargarTimesAsync descargaAsync = new DescargarTimesAsync(this, last_update, pelicula.id);

        // From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
        // so the thread pool is requested explicitly; older versions call execute directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            descargaAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pelicula.nombre_original);
        else
            descargaAsync.execute(pelicula.nombre_original);
    }

    /**
     * Keeps the menu, whose first item is the favourite action, for favoriteMovie.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.menu_detalle, menu);
        // The icon reflects the stored favourite state when the menu is first built.
        menu.getItem(0).setIcon(pelicula.favorita ? R.drawable.heart_full : R.drawable.heart_empty);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means the item was handled here; any other item is left to the superclass.
        boolean retorno = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                // Up navigation reuses back handling, which finishes the activity with the custom
                // animations.
                onBackPressed();
                break;
            }
            case R.id.action_favorite_movie: {
                favoriteMovie();
                break;
            }
            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    private void favoriteMovie() {
        // The icon is chosen from the flag as setFavorita left it, so it always shows the state
        // after that call.
        pelicula.setFavorita(this);
        if (pelicula.favorita)
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.heart_full));
        else
            menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.heart_empty));

        SharedPreferences settings = getSharedPreferences(AppValues.PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the tooltip appears the first time this action is used, whether it
        // adds or removes the favourite, and never again once the flag is stored.
        boolean vistoTooltipFavoritos = settings.getBoolean("vistoTooltipFavoritos", false);

        if (!vistoTooltipFavoritos) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("vistoTooltipFavoritos", true);

            // commit writes synchronously, so the flag is saved before the toast is shown.
            editor.commit();

            SuperToast superToast = new SuperToast(this);
            superToast.setDuration(4500);
            superToast.setText("¡Película favorita! Ahora se mantendrá al inicio de tu cartelera");
            superToast.setBackground(SuperToast.Background.GREEN);
            // Places the toast near the top with a vertical offset of the action bar height minus
            // 60 pixels; a 168 px bar gives 108 px.
            superToast.setGravity(Gravity.TOP, 0, getActionBar().getHeight() - 60);
            superToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
            superToast.setAnimations(SuperToast.Animations.FLYIN);

            superToast.show();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab,
                              FragmentTransaction fragmentTransaction) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Unselect and reselect need no action, because the pager already follows the selected tab.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Stores the list as comma-separated text, so [1, 3] becomes "1,3" and an empty list becomes
     * an empty string. The same list object is then kept as tiposHorarios, so later changes the
     * caller makes to it show up here.
     */
    public void setTiposHorarios(ArrayList<Integer> mSelectedItems) {
        String s = TextUtils.join(",", mSelectedItems);

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("selectTiposHorarios", s);

        editor.commit();

        this.tiposHorarios = mSelectedItems;
    }

    /**
     * A null date sends nothing; otherwise the broadcast carries the date's time in milliseconds
     * under fecha_long.
     */
    public void updateHorario(Date h_last_update) {
        if (h_last_update != null) {
            Intent intent = new Intent(UPDATE_HORARIO_CAST);
            intent.putExtra("fecha_long", h_last_update.getTime());
            sendBroadcast(intent);
        }
    }

    /**
     * Takes a View so it can serve as a layout onClick handler; the tag rates_dialog names the
     * fragment in the fragment manager.
     */
    public void showRatesDialog(View v) {
        // Create an instance of the dialog fragment and show it
        RatesDialogFragment dialog = new RatesDialogFragment();
        dialog.show(getFragmentManager(), "rates_dialog");
    }

    /**
     * Toggles a TextViewEx between 6 and 200 lines and keeps the current limit as a String tag,
     * which must parse as an integer. Tag "6" switches it to 200 lines with tag "200", and tag
     * "200" switches it back to 6.
     */
    public void expandText(View v) {
        TextViewEx txtViewEx = (TextViewEx) v;
        int lines = Integer.valueOf((String) txtViewEx.getTag());
        if (lines < 200) {
            txtViewEx.setMaxLines(200);
            txtViewEx.setTag("200");
        } else {
            txtViewEx.setMaxLines(6);
            txtViewEx.setTag("6");
        }
    }
}
