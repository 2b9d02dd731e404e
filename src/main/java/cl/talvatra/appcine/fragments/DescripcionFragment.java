/*
 * Fills the movie detail tab from the Pelicula held by DetailActivity: poster, text fields,
 * capitalised release date, trailer button, favourite heart, and the IMDb and Tomatoes rating
 * rows. Rating rows that already have values at view creation slide in after a delay. Otherwise
 * UpdateRatesReceiver reveals them; it is registered in onResume and unregistered in onPause, so
 * it only touches the screen while the fragment is resumed. ClickFavoritaListener toggles the
 * favourite through Pelicula and shows a tip once, recorded in shared preferences.
 * DownloadCaratulaImageTask saves a downloaded poster to external storage and falls back to a
 * stored file.
 */
package cl.talvatra.appcine.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.activities.DetailActivity;
import cl.talvatra.appcine.listeners.ClickGoTrailer;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.utils.AppValues;
import cl.talvatra.appcine.utils.Utils;
import cl.talvatra.appcine.widget.TextViewEx;

import com.bumptech.glide.Glide;
import com.github.johnpersano.supertoasts.SuperToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Detail tab that reads its Pelicula from the host DetailActivity. The rating rows can be filled
 * later by the DetailActivity.UPDATE_RATE_IMDB broadcast.
 */
public class DescripcionFragment extends Fragment
{
    /**
     * Built lazily on the first onResume and reused on later resumes, holding the two rating
     * layouts that were in the view at that time.
     */
    private UpdateRatesReceiver rateReceiver;

    @Override
    public void onResume()
    {
        // getView() has a value here because onResume runs after onCreateView has returned the
        // root view.
        if (rateReceiver == null)
        {
            rateReceiver = new UpdateRatesReceiver(
                    (LinearLayout) getView().findViewById(R.id.layoutDescripcionIMDBRate),
                    (LinearLayout) getView().findViewById(R.id.layoutDescripcionTomatoesRate),
                    this);
        }
        IntentFilter intentFilter = new IntentFilter(DetailActivity.UPDATE_RATE_IMDB);
        // Paired with the unregister in onPause, so each resume adds exactly one registration.
        getActivity().registerReceiver(rateReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onPause()
    {
        // onResume always sets the receiver before onPause can run, so this check only skips when
        // no resume happened.
        if (rateReceiver != null)
            getActivity().unregisterReceiver(rateReceiver);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_descripcion, container, false);

        // The host must be a DetailActivity. When its pelicula is null, the layout is returned
        // with its default contents.
        Pelicula p = ((DetailActivity) getActivity()).pelicula;

        if (p != null)
        {
            ImageView iv_caratula = (ImageView) rootView.findViewById(R.id.imageViewDescripcionCaratula);
            downloadImage(iv_caratula, p.caratula_url);

            TextView tv = (TextView) rootView.findViewById(R.id.textViewDescripcionTitulo);
            tv.setText(p.nombre);

            TextViewEx txtViewEx = (TextViewEx) rootView.findViewById(R.id.textViewDescripcionSinopsis);
            txtViewEx.setText(p.sinopsis, true);

            tv = (TextView) rootView.findViewById(R.id.textViewTituloOriginal);
            tv.setText(p.nombre_original);

            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionDirector);
            tv.setText(p.director);

            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionElenco);
            tv.setText(p.elenco);

            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionGenero);
            tv.setText(p.genero);

            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionDuracion);
            // Appends the unit, so a duracion of 120 shows as "120 min".
            tv.setText(p.duracion + " min");

            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionCalificacion);
            tv.setText(p.calificacion);

            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionPais);
            tv.setText(p.pais);

            // A row is only revealed when its rate is non-empty. Otherwise it keeps its layout
            // visibility, which UpdateRatesReceiver tests against GONE before revealing it.
            if (p.rate_imdb != null && !p.rate_imdb.equals(""))
            {
                LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.layoutDescripcionIMDBRate);
                ll.setVisibility(LinearLayout.VISIBLE);
                Animation slide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right);
                // Delays the slide-in by 1000 ms, so the rating rows appear one second after the
                // rest of the view.
                slide.setStartOffset(1000);
                ll.startAnimation(slide);

                TextView imdb_tv = (TextView) rootView.findViewById(R.id.textViewDescripcionIMDBrate);
                imdb_tv.setText(p.rate_imdb);
            }

            if (p.rate_tomatoes != null && !p.rate_tomatoes.equals(""))
            {
                LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.layoutDescripcionTomatoesRate);
                ll.setVisibility(LinearLayout.VISIBLE);
                Animation slide = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.slide_in_right);
                slide.setStartOffset(1000);
                ll.startAnimation(slide);

                TextView tomatoes_tv = (TextView) rootView.findViewById(R.id.textViewDescripcionTomatoesrate);
                // Shows the stored number with a percent sign, so "85" becomes "85%".
                tomatoes_tv.setText(p.rate_tomatoes + "%");

                // Below 60 shows the rotten icon, as UpdateRatesReceiver does.
                try
                {
                    // A numeric rate such as "45" switches to the rotten icon. A non-numeric value
                    // such as "N/A" throws NumberFormatException, which is caught, so the default
                    // icon stays.
                    if (Integer.valueOf(p.rate_tomatoes) < 60)
                        ((ImageView) rootView.findViewById(R.id.imageViewDescripcionTomatoesrate)).setImageResource(R.drawable.tomatoes_rotten);
                } catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }

            // Upper-cases only the first character of the formatted date, using Locale.US, and
            // keeps the rest as formatted. An empty formatted string would make substring(0, 1)
            // throw.
            String estrenoLegible = Utils.getFechaEstrenoFormat(p.fecha_estreno);
            tv = (TextView) rootView.findViewById(R.id.textViewDescripcionFecha);
            tv.setText(estrenoLegible.substring(0, 1).toUpperCase(Locale.US) + estrenoLegible
                    .substring(1));

            ImageView btn = (ImageView) rootView.findViewById(R.id.buttonGoTrailer);
            btn.setOnClickListener(new ClickGoTrailer(p.trailer_url, getActivity()));

            ImageView iv = (ImageView) rootView.findViewById(R.id.imageViewFavorita);

            if (p.favorita)
                iv.setImageResource(R.drawable.heart_flat_full);
            else
                iv.setImageResource(R.drawable.heart_flat_empty);

            // The listener holds the same Pelicula instance as the activity, so a toggle changes
            // the object that the other tabs read.
            iv.setOnClickListener(new ClickFavoritaListener(p, getActivity()));
        }

        return rootView;
    }

    private void downloadImage(ImageView iv, String caratula_url)
    {
        // The poster path gets a trailing "b" and the server root as prefix, and the result passes
        // through Utils.url. Glide shows the placeholder until the image loads and scales it with
        // fitCenter.
        String url = Utils.url("http://posters.example/app/webroot/" + caratula_url + "b");
        Glide.with(getActivity()).load(url).fitCenter().placeholder(R.drawable.cinema_header).into(iv);
    }

    /**
     * Toggles the favourite state of one Pelicula and updates the tapped heart icon. On the first
     * toggle ever, it also shows a tip.
     */
    private class ClickFavoritaListener implements View.OnClickListener
    {
        Pelicula p;
        private Activity act;

        public ClickFavoritaListener(Pelicula p, Activity act)
        {
            this.p = p;
            this.act = act;
        }

        @Override
        public void onClick(View v)
        {
            // The icon choice below reads p.favorita after this call, so it reflects whatever
            // state setFavorita leaves.
            p.setFavorita(act);
            final ImageView iv = (ImageView) v;
            if (p.favorita)
                iv.setImageResource(R.drawable.heart_flat_full);
            else
                iv.setImageResource(R.drawable.heart_flat_empty);

            // Show tooltip
            final SharedPreferences settings = act.getSharedPreferences(AppValues.PREFS_NAME, Context.MODE_PRIVATE);
            // A missing key reads as false, so the tip is shown on the first toggle after install
            // and never again once the flag is stored.
            boolean vistoTooltipFavoritos = settings.getBoolean("vistoTooltipFavoritos", false);

            if (!vistoTooltipFavoritos)
            {
                // Seteamos preferencia a true
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("vistoTooltipFavoritos", true);
                // commit writes synchronously, so a second quick tap already reads true and does
                // not show a second tip.
                editor.commit();

                // Mostramos tooltip
                SuperToast superToast = new SuperToast(act);
                superToast.setDuration(4500);
                superToast.setText("\u00a1Pel\u00edcula favorita! Ahora se mantendr\u00e1 al inicio de tu cartelera");
                superToast.setBackground(SuperToast.Background.GREEN);
                // Places the toast near the top, at the action bar height minus 60 pixels. This
                // requires the activity to have an action bar, or getActionBar() returns null.
                superToast.setGravity(Gravity.TOP, 0, act.getActionBar().getHeight() - 60);
                superToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
                superToast.setAnimations(SuperToast.Animations.FLYIN);
                superToast.show();
            }
        }
    }

    /**
     * Applies rates that arrive by broadcast to the two rating layouts given at construction. It
     * writes into those views directly and does not read the Pelicula.
     */
    public static class UpdateRatesReceiver extends BroadcastReceiver
    {
        LinearLayout ll_imdb;
        LinearLayout ll_tom;
        DescripcionFragment fragment;

        public UpdateRatesReceiver(LinearLayout ll_imdb, LinearLayout ll_tom, DescripcionFragment fragment)
        {
            this.ll_imdb = ll_imdb;
            this.ll_tom = ll_tom;
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context ctx, Intent intent)
        {
            // The registered filter holds only this action, so this check guards against any other
            // intent reaching the receiver.
            if (intent.getAction().equals(DetailActivity.UPDATE_RATE_IMDB))
            {
                String imdb_rate = intent.getStringExtra("imdb_rate");
                String tomatoes_rate = intent.getStringExtra("tomatoes_rate");

                // A rate is skipped when the extra is missing (null) or equals "-1".
                if (imdb_rate != null && !imdb_rate.equals("-1"))
                {
                    TextView imdb_tv = (TextView) ll_imdb.findViewById(R.id.textViewDescripcionIMDBrate);
                    imdb_tv.setText(imdb_rate);

                    // The row only animates when it was hidden, so later broadcasts update the
                    // number without replaying the slide-in.
                    if (ll_imdb.getVisibility() == LinearLayout.GONE)
                    {
                        ll_imdb.setVisibility(LinearLayout.VISIBLE);

                        Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
                        ll_imdb.startAnimation(slide);
                    }
                }

                if (tomatoes_rate != null && !tomatoes_rate.equals("-1"))
                {
                    TextView tomatoes_tv = (TextView) ll_tom.findViewById(R.id.textViewDescripcionTomatoesrate);
                    tomatoes_tv.setText(tomatoes_rate + "%");

                    try
                    {
                        // Values under 60 switch the icon to rotten, so "59" does and "60" does
                        // not. A value that is not an integer is caught and leaves the icon
                        // unchanged.
                        if (Integer.valueOf(tomatoes_rate) < 60)
                        {
                            ImageView iv = (ImageView) ll_tom.findViewById(R.id.imageViewDescripcionTomatoesrate);
                            iv.setImageResource(R.drawable.tomatoes_rotten);
                        }
                    } catch (NumberFormatException e)
                    {
                        e.printStackTrace();
                    }

                    if (ll_tom.getVisibility() == LinearLayout.GONE)
                    {
                        ll_tom.setVisibility(LinearLayout.VISIBLE);

                        Animation slide = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_right);
                        ll_tom.startAnimation(slide);
                    }
                }
            }
        }
    }

    /**
     * Fetches a poster in the background. urls[0] is the poster path relative to the media server,
     * and urls[1] is the movie id used in the file names under the posters folder in external
     * storage.
     */
    private class DownloadCaratulaImageTask extends AsyncTask<String, Void, Bitmap>
    {

        ImageView bmImage;
        private DescripcionFragment fragment;

        public DownloadCaratulaImageTask(ImageView bmImage, DescripcionFragment fragment)
        {
            this.bmImage = bmImage;
            this.fragment = fragment;
        }

        @Override
        protected Bitmap doInBackground(String... urls)
        {
            String url = "http://media.example/apps/movies/super/app/webroot/" +
                    urls[0];
            String id_pelicula = urls[1];
            Bitmap img = null;

            try
            {
                // Intentar bajar imagen desde server..
                InputStream in = new URL(url + "b.jpg").openStream();
                saveImage(BitmapFactory.decodeStream(in), id_pelicula + "b.jpg");
                in.close();
            } catch (Exception e)
            {
                // ..o desde cache
                Log.d("Error", e.getMessage());
                e.printStackTrace();
                // Any failure in the download or the save falls back to "<id>.jpg" in the same
                // folder. BitmapFactory.decodeFile returns null when that file cannot be decoded.
                img = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() +
                        "/.vamosalcine/posters/" +
                        id_pelicula + ".jpg");
            }

            return img;
        }

        private boolean saveImage(Bitmap img, String fname)
        {
            String root = Environment.getExternalStorageDirectory().toString();
            // An existing file with the same name is deleted first, so the new JPEG replaces it
            // completely.
            File file = new File(root + "/.vamosalcine/posters/", fname);
            if (file.exists())
                file.delete();

            try
            {
                FileOutputStream out = new FileOutputStream(file);
                // JPEG quality 90. Any failure while writing returns false without rethrowing.
                img.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();
            } catch (Exception e)
            {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // A null result leaves both image views as they were. Otherwise the bitmap goes to the
            // given view and to the poster view of the fragment's current layout.
            if (result != null)
            {
                bmImage.setImageBitmap(result);
                ImageView iv_caratula = (ImageView) fragment.getView().findViewById(R.id.imageViewDescripcionCaratula);
                iv_caratula.setImageBitmap(result);
            }
        }


    }
}
