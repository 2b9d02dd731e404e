/*
 * Lists the cinemas showing the current movie, each row with a button that opens
 * CineBrowserActivity on that cinema's page. The rows come from the multi-line cines string of the
 * Pelicula held by DetailActivity. onCreateView reads the movie and rebuilds the carteleras list
 * before creating the adapter. The inner adapter reads that list directly, so both share the same
 * state. When the tab becomes visible to the user, setUserVisibleHint reads the setCinesFavoritos
 * preference.
 */
package cl.talvatra.appcine.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.activities.CineBrowserActivity;
import cl.talvatra.appcine.activities.DetailActivity;
import cl.talvatra.appcine.model.Cartelera;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.utils.Utils;

import java.util.ArrayList;

public class HorariosNuevoFragment extends Fragment
{
    private HorariosListAdapter adapter;
    private ListView horariosListView;
    Pelicula p;
    ArrayList<Cine> cines = new ArrayList<Cine>();
    /**
     * Rebuilt by getCarteleraPelicula. The adapter reads count and items straight from this list.
     */
    ArrayList<Cartelera> carteleras = new ArrayList<Cartelera>();

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            SharedPreferences prefs = getActivity().getSharedPreferences(DetailActivity.PREFS_NAME, Context.MODE_PRIVATE);
            prefs.getBoolean("setCinesFavoritos", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The host must be a DetailActivity whose pelicula and its cines string are non-null,
        // because getCarteleraPelicula splits that string immediately.
        p = ((DetailActivity) getActivity()).pelicula;

        getCarteleraPelicula();

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_nuevo_horarios, container, false);

        horariosListView = (ListView) rootView.findViewById(R.id.listViewHorariosPelicula);
        adapter = new HorariosListAdapter(inflater);

        horariosListView.setAdapter(adapter);
        horariosListView.setEmptyView(rootView.findViewById(R.id.empty_list));

        return rootView;
    }


    public void getCarteleraPelicula()
    {
        // La vista puede recrearse; evitar duplicar las carteleras
        carteleras.clear();

        // Cada línea tiene el formato "cine,url"
        String[] cinesPelicula = p.cines.split("\\r?\\n");

        // Lines are split on both "\n" and "\r\n". In a line such as "Centro,page", the first
        // field becomes cine and the second becomes cine_url; further commas are ignored. A line
        // without a comma, such as a blank line, throws an out-of-bounds exception when the second
        // field is read, so that line is skipped and the rest are still added.
        for (String cinePelicula : cinesPelicula)
        {
            try
            {
                Cartelera cartelera = new Cartelera();
                cartelera.cine = cinePelicula.split(",")[0];
                cartelera.cine_url = cinePelicula.split(",")[1];

                carteleras.add(cartelera);
            } catch (IndexOutOfBoundsException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens CineBrowserActivity for one cinema, passing the page as the "url" extra and the cinema
     * name as the "cine_name" extra.
     */
    public class ButtonIrCineListener implements View.OnClickListener
    {

        String pelicula_url;
        String cine_name;

        public ButtonIrCineListener(String url, String cine_name)
        {
            pelicula_url = url;
            this.cine_name = cine_name;
        }

        @Override
        public void onClick(View v)
        {
            Utils.log("url a ir:" + pelicula_url);

            Intent intent = new Intent(getActivity(), CineBrowserActivity.class);
            intent.putExtra("url", pelicula_url);
            intent.putExtra("cine_name", cine_name);
            startActivity(intent);
        }
    }

    // Adaptador lista de carteleras
    private class HorariosListAdapter extends BaseAdapter
    {

        private final LayoutInflater inflater;

        public HorariosListAdapter(LayoutInflater inflater)
        {
            this.inflater = inflater;
        }

        @Override
        public int getCount()
        {
            return carteleras.size();
        }

        @Override
        public Object getItem(int position)
        {
            return carteleras.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0. No code here reads row ids.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call, and convertView is not reused. Each row
            // therefore gets its own listener bound to its own cartelera.
            convertView = inflater.inflate(R.layout.row_header_cine_nuevo, parent, false);

            Cartelera cartelera = (Cartelera) getItem(position);
            String cine_name = cartelera.cine;

            TextView tv = (TextView) convertView.findViewById(R.id.textViewRowCine);
            tv.setText(cine_name);

            ImageButton bt_cine = (ImageButton) convertView.findViewById(R.id.buttonRowCineVer);
            bt_cine.setOnClickListener(new ButtonIrCineListener(cartelera.cine_url, cartelera.cine));

            return convertView;
        }
    }
}
