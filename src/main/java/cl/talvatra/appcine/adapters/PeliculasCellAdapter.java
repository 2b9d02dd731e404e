/*
 * Fills a grid of Pelicula cells. Each cell has a scrolling title, a poster loaded asynchronously
 * by Glide, and optional badges for upcoming release date, new, favourite and Chilean films.
 * Tapping a poster opens a detail activity, chosen by the adapter-wide proximos_estrenos flag, and
 * passes the film id. A touch listener darkens the poster during the press without consuming the
 * event, so the click still fires.
 */
package cl.talvatra.appcine.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.activities.DetailActivity;
import cl.talvatra.appcine.activities.DetailProximoEstrenoActivity;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.utils.Utils;
import cl.talvatra.appcine.widget.ScrollingTextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PeliculasCellAdapter extends BaseAdapter {

    private Activity act;
    private ArrayList<Pelicula> peliculas;
    /**
     * True when the adapter serves the upcoming releases screen. It decides which detail activity
     * a poster tap opens, regardless of each film's own proximo_estreno value.
     */
    private boolean proximos_estrenos;

    public PeliculasCellAdapter(Activity act, ArrayList<Pelicula> peliculas, boolean proximos_estrenos) {
        this.peliculas = peliculas;
        this.act = act;
        this.proximos_estrenos = proximos_estrenos;
    }
    @Override
    public int getCount() {
       return this.peliculas.size();
    }

    @Override
    public Object getItem(int position) {
        return this.peliculas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup container) {
        Pelicula peli = peliculas.get(position);
        LayoutInflater inflater = act.getLayoutInflater();

        // A fresh cell is inflated on every call, so each badge starts from the layout's default
        // visibility and needs no reset here.
        View view = inflater.inflate(R.layout.cell_pelicula_grilla, container, false);
        ScrollingTextView tv = (ScrollingTextView)view.findViewById(R.id.textViewCellPeliculaNombre);
        tv.setText(peli.nombre);
        ImageView iv = (ImageView)view.findViewById(R.id.imageViewCellPelicula);
        downloadImage(iv,peli.caratula_url );

        LinearLayout badgesLayout = (LinearLayout)view.findViewById(R.id.badgesLayout);
        // Upcoming films show their formatted release date instead of the new badge. Other films
        // show the new badge only when nueva is true.
        if(peli.proximo_estreno == 1) {
            String estrenoLegible = Utils.getFechaProximoEstreno(peli.fecha_estreno);
            LinearLayout fechaEstrenoLayout = (LinearLayout)view.findViewById(R.id.fechaEstrenoLayout);
            fechaEstrenoLayout.setVisibility(View.VISIBLE);
            ImageView iv_pe = (ImageView)fechaEstrenoLayout.findViewById(R.id.imageViewCellPeliculaProximoEstreno);
            TextView tv_pe = (TextView)fechaEstrenoLayout.findViewById(R.id.textViewCellPeliculaProximoEstreno);
            iv_pe.setVisibility(View.VISIBLE);
            tv_pe.setVisibility(View.VISIBLE);
            tv_pe.setText(estrenoLegible);
        } else {
            ImageView iv_nueva = (ImageView)view.findViewById(R.id.imageViewCellPeliculaNueva);
            if(peli.nueva==true) {
                iv_nueva.setVisibility(View.VISIBLE);
                badgesLayout.setVisibility(View.VISIBLE);
            }
        }
        ImageView iv_fav = (ImageView)view.findViewById(R.id.imageViewCellPeliculaFavorita);
        if(peli.favorita==true) {
            badgesLayout.setVisibility(View.VISIBLE);
            iv_fav.setImageResource(R.drawable.heart_flat_full);
            iv_fav.setVisibility(View.VISIBLE);
        } else { iv_fav.setVisibility(View.GONE); }

        ImageView iv_chil = (ImageView)view.findViewById(R.id.imageViewCellPeliculaChilena);
        // A substring test, so any country text that contains Chile, including a list of several
        // countries, shows the badge. pais must not be null.
        if(peli.pais.contains("Chile")) {
            badgesLayout.setVisibility(View.VISIBLE);
            iv_chil.setVisibility(View.VISIBLE); 
        }
        
        // Each cell gets its own listener holding that film's id.
        iv.setOnClickListener(new ClickPosterListener(peli.id));
        iv.setOnTouchListener(new TouchPosterListener());
        return view;
    }

    private class ClickPosterListener implements View.OnClickListener {

        private long id_pelicula;

        public ClickPosterListener(long id_pelicula){
            this.id_pelicula = id_pelicula;
        }
        @Override
        public void onClick(View v) {
            Intent i;
            if(proximos_estrenos)
                 i = new Intent(act,DetailProximoEstrenoActivity.class);
            else
                 i = new Intent(act,DetailActivity.class);

            i.putExtra("id_pelicula", this.id_pelicula);
            act.startActivity(i);
        }
    }

    private class TouchPosterListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
               ((ImageView)v).setColorFilter(Color.argb(140,0,0,0));
            }
            // CANCEL also clears the filter, so a press that turns into a scroll does not leave
            // the poster dark.
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
               ((ImageView)v).setColorFilter(null);
            }
            // Returning false lets the view's normal touch handling continue, so the click
            // listener still fires.
            return false;
        }
    }

    private void downloadImage(ImageView iv, String caratula_url) {
        // The stored poster path is appended to a fixed base address and passed through Utils.url
        // before loading.
        String url=Utils.url("http://posters.example/app/webroot/"+caratula_url);
        // fitCenter scales the image to fit the view, and the placeholder shows until the download
        // finishes. Glide ties the request to the activity's lifecycle.
        Glide.with(act).load(url).fitCenter().placeholder(R.drawable.wait3).into(iv);
    }

    /**
     * Replaces the reference only; notifyDataSetChanged must be called afterwards for the grid to
     * show the new list.
     */
    public void updatePeliculas(ArrayList<Pelicula> peliculas) {
        this.peliculas = peliculas;
    }
}
