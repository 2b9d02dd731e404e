/*
 * Hosts the app's single content frame inside a navigation drawer and swaps fragments into it from
 * drawer buttons and action bar items. onCreate builds the drawer, reads saved preferences, shows
 * a changelog dialog when the installed version code is newer than the stored one, and opens the
 * cartelera fragment. The options menu is created after onCreate, so its Menu and SearchView are
 * kept in fields, and the go* and show* methods toggle the search and add-favourite actions
 * through them. SearchPeliculasHandler routes text from the SearchView to whichever supported
 * fragment currently fills the content frame.
 */
package cl.talvatra.appcine.activities;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.fragments.AboutDialogFragment;
import cl.talvatra.appcine.fragments.BadgesDialogFragment;
import cl.talvatra.appcine.fragments.CarteleraFragment;
import cl.talvatra.appcine.fragments.ChangeLogDialogFragment;
import cl.talvatra.appcine.fragments.CinesCercanosFragment;
import cl.talvatra.appcine.fragments.CinesFavoritosFragment;
import cl.talvatra.appcine.fragments.CinesFragment;
import cl.talvatra.appcine.fragments.ProximoEstrenoFragment;
import cl.talvatra.appcine.fragments.RegionesFragment;
import cl.talvatra.appcine.rest.DatosManager;
import cl.talvatra.appcine.utils.AppValues;

public class MainActivity extends Activity {

    /**
     * Set in onCreateOptionsMenu; it stays null until the menu exists, or if the search item has
     * no action view.
     */
    private SearchView searchView;
    /**
     * Captured in onCreateOptionsMenu. Every method that reads it, except goCartelera, assumes the
     * menu has already been created.
     */
    private Menu menuActionBar;

    private DrawerLayout mDrawerLayout;
    /**
     * Links the drawer to the action bar home icon. It stays in sync only if onPostCreate,
     * configuration changes and option item taps are forwarded to it.
     */
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        // Must run before goCartelera below, which closes the drawer through mDrawerLayout.
        setNavigationDrawer();

        SharedPreferences prefs = getSharedPreferences(AppValues.PREFS_NAME,
                Context.MODE_PRIVATE);

        // Defaults to 0 when no update time has been stored.
        long last_update_long = prefs.getLong(AppValues.PREF_LAST_UPDATE, 0);

        // The instance is not kept. Only its construction, with the stored update time and the
        // application context, happens here.
        new DatosManager(last_update_long, getApplicationContext());

        // -1 is both the default when nothing is stored and the fallback for a failed lookup. A
        // failed lookup therefore never shows the changelog (-1 < -1 is false), while a first run
        // with a real version code does.
        int last_version_code = prefs.getInt("last_version_code", -1);
        int versionCode = -1;
        // get app version code
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Example: a stored 4 and an installed 5 open the changelog and store 5, so the dialog
        // appears once per upgrade. Equal codes skip it.
        if (last_version_code < versionCode) {
            // show whats new Dialog
            openChangeLog();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("last_version_code", versionCode);
            // commit writes synchronously, so the new code is saved before startup continues.
            editor.commit();
        }

        // Open with cartelera fragment
        goCartelera(null);

        // Read through DatosManager's static helper with the application context; setGeoFaro runs
        // only when it returns true.
        boolean on_geofaro = DatosManager.getBooleanParameter("on_geofaro",getApplicationContext());
        if(on_geofaro == true)
            setGeoFaro();

    }

    private void setGeoFaro() {
    }

    private void setNavigationDrawer() {
        // NAVIGATION DRAWER
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this,
                mDrawerLayout,
                R.string.open,
                R.string.close) {

            public void onDrawerClosed(View view)
            {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView)
            {
                super.onDrawerOpened(drawerView);
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Shows the home icon as the drawer indicator. Taps on it reach onOptionsItemSelected,
        // where mDrawerToggle consumes them.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * Clears the back stack, shows a new CarteleraFragment and closes the drawer. onCreate also
     * calls it with a null view.
     */
    public void goCartelera(View v) {
        // OPEN FRAGMENT
        android.app.FragmentManager fragmentManager = getFragmentManager();
        //  POP FRAGMENTS UNTIL BACKSTACK EMPTY
        fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = new CarteleraFragment();
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        mDrawerLayout.closeDrawer(Gravity.LEFT);
        // During onCreate the options menu does not exist yet, so the search action is left as the
        // menu inflates it.
        if(menuActionBar != null)
           showActionBusqueda();
    }

    /**
     * Follows the same reset-and-replace sequence as goCartelera, but it also sets the title and
     * assumes the menu already exists.
     */
    public void goProximosEstrenos(View v) {
        // OPEN FRAGMENT
        Fragment fragment = new ProximoEstrenoFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle("Proximos Estrenos");

        mDrawerLayout.closeDrawer(Gravity.LEFT);
        showActionBusqueda();
    }

    public void goCinesCercanos(View v) {
        // OPEN FRAGMENT
        Fragment fragment = new CinesCercanosFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
        setTitle("Cines Cercanos");

        mDrawerLayout.closeDrawer(Gravity.LEFT);
        // Nearby cinemas get neither action, so no search is offered there.
        menuActionBar.findItem(R.id.action_add_cine_favorito).setVisible(false);
        menuActionBar.findItem(R.id.action_search).setVisible(false);
    }

    /**
     * Leaves the action bar items as they were; only the fragment and the drawer change.
     */
    public void goCinesFavoritos(View v) {
        // OPEN FRAGMENT
        Fragment fragment = new CinesFavoritosFragment();
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Used when a screen offers adding a favourite cinema: the add action takes the place of the
     * search action.
     */
    public void showActionAddCineFavorito()
    {
        menuActionBar.findItem(R.id.action_add_cine_favorito).setVisible(true);
        menuActionBar.findItem(R.id.action_search).setVisible(false);
    }

    public void showActionBusqueda() {
        showActionBusqueda("buscar película");
    }

    /**
     * Requires onCreateOptionsMenu to have run with a search action view, since searchView and
     * menuActionBar are used directly.
     */
    public void showActionBusqueda(String hint) {
        searchView.setQueryHint(hint);
        menuActionBar.findItem(R.id.action_add_cine_favorito).setVisible(false);
        menuActionBar.findItem(R.id.action_search).setVisible(true);
    }

    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Runs after state restore so the home indicator matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void openChangeLog()
    {
        DialogFragment f = ChangeLogDialogFragment.newInstance();
        f.show(getFragmentManager(), "changes_dialog");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void showBadges(View v) {
        BadgesDialogFragment dialog = new BadgesDialogFragment();
        dialog.show(getFragmentManager(),"badges_dialog");
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before inflation so later show* and hide* calls can find the action items.
        menuActionBar = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // set up the searchview after the menu is inflated
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        if(searchView != null) {
            searchView.setQueryHint("buscar película");
            // Ties the widget to this activity's searchable configuration, obtained from the
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false); // Do not iconify the widget;
            // expand it by default
            searchView.setOnQueryTextListener(new SearchPeliculasHandler());
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void hideActionBarElements() {
        menuActionBar.findItem(R.id.action_add_cine_favorito).setVisible(false);
    }

    @Override
    public boolean onSearchRequested() {
        return super.onSearchRequested();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        // The toggle returns true for a home icon tap and handles the drawer itself, leaving
        // handled true.
        if (mDrawerToggle.onOptionsItemSelected(item))
        {
            // toggle drawer
        } else {
            // handle other menu actions
            switch (item.getItemId())
            {
                // Hides the add action and replaces the content with RegionesFragment under the
                // back stack name open_regiones, so Back restores the previous fragment. Any later
                // go* call clears this entry.
                case R.id.action_add_cine_favorito:
                    hideActionBarElements();
                    Fragment fragment = new RegionesFragment();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_frame, fragment)
                            .addToBackStack("open_regiones").commit();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    public void openAbout(View v) {
        AboutDialogFragment dialog = new AboutDialogFragment();
        dialog.show(getFragmentManager(), "about_dialog");
    }

    /**
     * Sends a plain-text email intent with a fixed recipient and subject.
     */
    public void emailFeedback(View v) {
        Intent it = new Intent(Intent.ACTION_SEND);
        String[] tos = { "feedback@cartelera.example" };
        it.putExtra(Intent.EXTRA_EMAIL, tos);
        it.putExtra(Intent.EXTRA_SUBJECT, "Feedback:Vamos al Cine!");
        it.setType("text/plain");
        startActivity(it);
    }

    public void rateMyApp(View v) {
        // Opens the store listing through a market scheme URI for this package id.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=cl.talvatra.appcine"));
        startActivity(it);
    }

    public void compartirApp(View v) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "Revisa carteleras de cines chilenos con esta app! https://play.google.com/store/apps/details?id=cl.talvatra.appcine";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Vamos al Cine!");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // Wrapped in a chooser so the user picks the target app each time.
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    public void openResponsabilidad(View v) {
        Intent it = new Intent(getApplicationContext(),ResponsabilidadActivity.class);
        startActivity(it);
    }

    public void openLicencias(View v) {
        Intent it = new Intent(getApplicationContext(),LicenciasActivity.class);
        startActivity(it);
    }

    public void openCineCercano(View v) {

       // The tag is the shown cinema's Integer id; it is null while no cinema is shown.
       if (v.getTag() == null)
           return;
       Intent i = new Intent(this,CineActivity.class);
       // The tag is unboxed to int and sent to CineActivity as the CINE_ID extra.
       i.putExtra("CINE_ID", ((Integer)v.getTag()).intValue());
       startActivity(i);

    }

    /**
     * Forwards search text to the fragment currently in the content frame. Fragments of any other
     * type match no branch and receive nothing.
     */
    private class SearchPeliculasHandler implements SearchView.OnQueryTextListener {

        @Override
        public boolean onQueryTextSubmit(String query) {
            Fragment frag = getFragmentManager().findFragmentById(R.id.content_frame);
            if(frag != null) {
                if (frag instanceof CarteleraFragment) {
                    ((CarteleraFragment) frag).onReceiveSearchQuery(query);
                }
                if (frag instanceof ProximoEstrenoFragment) {
                    ((ProximoEstrenoFragment) frag).onReceiveSearchQuery(query);
                }
                if(frag instanceof CinesFragment) {
                    ((CinesFragment) frag).onReceiveSearchQuery(query);
                }
            }
            // Returning true marks the submit as handled, so the SearchView does not run its
            // default search action.
            return true;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            // Live filtering: an empty query sends an empty string to reset, queries of 1 or 2
            // characters are ignored, and queries of 3 or more are forwarded. Typing Ma does
            // nothing, Mat filters, and clearing the box resets.
            Fragment frag = getFragmentManager().findFragmentById(R.id.content_frame);
            if(frag != null) {
                if (frag instanceof CarteleraFragment) {
                    if(query.length() == 0)
                        ((CarteleraFragment) frag).onReceiveSearchQuery("");
                    if(query.length() > 2)
                        ((CarteleraFragment) frag).onReceiveSearchQuery(query);
                }
                if (frag instanceof ProximoEstrenoFragment) {
                    if(query.length() == 0)
                        ((ProximoEstrenoFragment) frag).onReceiveSearchQuery("");
                    if(query.length() > 2)
                        ((ProximoEstrenoFragment) frag).onReceiveSearchQuery(query);
                }
                if(frag instanceof CinesFragment) {
                    if(query.length() == 0)
                        ((CinesFragment) frag).onReceiveSearchQuery("");
                    if(query.length() > 2)
                        ((CinesFragment) frag).onReceiveSearchQuery(query);
                }
            }

            return true;
        }
    }


    /**
     * Callback contract with a single method that receives a search query string.
     */
    public interface SearchQueryHandler {
        void onReceiveSearchQuery(String query);
    }

}
