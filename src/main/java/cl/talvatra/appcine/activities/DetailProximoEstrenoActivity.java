/*
 * Shows the details of a movie loaded from the local database by the id in the launching intent.
 * It fills the text fields and the favourite heart, and has Glide load a poster built from the
 * stored cover path. The trailer button hands the movie's trailer URL to ClickGoTrailer. Clicking
 * the heart toggles the stored favourite flag, swaps its image and shows a one-time tooltip. A
 * nested AsyncTask holds a separate poster download that writes a copy to external storage.
 */
package cl.talvatra.appcine.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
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

public class DetailProximoEstrenoActivity extends Activity {

    /**
     * Set once in onCreate and read to fill every field; favoriteMovie changes its favorita flag.
     */
    public Pelicula pelicula;

    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Falls back to 0 when the intent has no id_pelicula extra.
        final long pelicula_id = this.getIntent().getLongExtra("id_pelicula", 0);
        PeliculasDBAdapter pDB = new PeliculasDBAdapter(this);
        pDB.open();
        pelicula = pDB.getPeliculaByID(pelicula_id);
        pDB.close();

        setContentView(R.layout.activity_detalle_proximo_estreno);

        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The heart starts out showing the stored favourite state, before any click.
        ImageView iv = (ImageView) findViewById(R.id.imageViewFavorita);
        if (pelicula.favorita)
            iv.setImageResource(R.drawable.heart_flat_full);
        else
            iv.setImageResource(R.drawable.heart_flat_empty);

        ImageView iv_caratula = (ImageView) findViewById(R.id.imageViewDescripcionCaratula);
        downloadImage(iv_caratula, pelicula.caratula_url);

        TextView text = (TextView) findViewById(R.id.textViewDescripcionTitulo);
        text.setText(pelicula.nombre);

        TextViewEx txtViewEx = (TextViewEx) findViewById(R.id.textViewDescripcionSinopsis);
        txtViewEx.setText(pelicula.sinopsis, true);

        text = (TextView) findViewById(R.id.textViewTituloOriginal);
        text.setText(pelicula.nombre_original);

        text = (TextView) findViewById(R.id.textViewDescripcionDirector);
        text.setText(pelicula.director);

        text = (TextView) findViewById(R.id.textViewDescripcionElenco);
        text.setText(pelicula.elenco);

        text = (TextView) findViewById(R.id.textViewDescripcionGenero);
        text.setText(pelicula.genero);

        text = (TextView) findViewById(R.id.textViewDescripcionDuracion);
        // Duration is shown in minutes, so 120 becomes "120 min".
        text.setText(pelicula.duracion + " min");

        text = (TextView) findViewById(R.id.textViewDescripcionCalificacion);
        text.setText(pelicula.calificacion);

        text = (TextView) findViewById(R.id.textViewDescripcionPais);
        text.setText(pelicula.pais);

        String estreno_legible = Utils.getFechaEstrenoFormat(pelicula.fecha_estreno);
        text = (TextView) findViewById(R.id.textViewDescripcionFecha);
        // Only the first character is upper-cased, using the US locale, so "viernes 5" becomes
        // "Viernes 5"; the formatted date must not be empty for substring(0, 1).
        text.setText(estreno_legible.substring(0, 1).toUpperCase(Locale.US) + estreno_legible.substring(1));


        // Trailer click action
        ImageView btn = (ImageView) findViewById(R.id.buttonGoTrailer);
        // The listener receives the trailer URL and this activity.
        btn.setOnClickListener(new ClickGoTrailer(pelicula.trailer_url, this));
    }

    private void downloadImage(ImageView iv, String caratula_url) {
        // The address joins a fixed host, the stored relative cover path and a trailing "b", and
        // passes the result through Utils.url before loading.
        String url = Utils.url("http://movies.example/app/webroot/" + caratula_url + "b");

        // Passing the application context means Glide does not tie the request to this activity's
        // lifecycle. The placeholder shows until the image arrives, and fitCenter scales the image
        // to fit inside the view.
        Glide.with(getApplicationContext())
                .load(url)
                .fitCenter()
                .placeholder(R.drawable.cinema_header)
                .into(iv);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = true;

        switch (item.getItemId()) {
            case android.R.id.home: {
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                onBackPressed();

                break;
            }

            default:
                retorno = super.onOptionsItemSelected(item);
                break;
        }
        return retorno;
    }

    /**
     * Expects two arguments, the poster path and the movie id. It downloads the poster from a
     * fixed host, saves a copy named after the id, and on failure decodes an earlier saved file
     * instead.
     */
    private class DownloadCaratulaImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadCaratulaImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            Bitmap img = null;
            String url = "http://posters.example/apps/films/super/app/webroot/" + urls[0];
            String id_pelicula = urls[1];

            try {
                // The requested file is the path followed by "b.jpg".
                InputStream in = new URL(url + "b.jpg").openStream();

                // Saved as the id plus "b.jpg" in the .vamosalcine/posters folder on external
                // storage.
                saveImage(BitmapFactory.decodeStream(in), id_pelicula + "b.jpg");

                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, whether in the network, the decoding or the save, leads here;
                // decodeFile returns null when the id's .jpg file is missing or cannot be decoded.
                img = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/.vamosalcine/posters/" + id_pelicula + ".jpg");
            }
            return img;
        }

        /**
         * Deletes any file of the same name, then writes the bitmap as a JPEG at quality 90. It
         * returns true on success and false if opening or writing the file throws.
         */
        private boolean saveImage(Bitmap img, String fname) {
            String root = Environment.getExternalStorageDirectory().toString();

            File file = new File(root + "/.vamosalcine/posters/", fname);
            if (file.exists()) file.delete();
            try {
                FileOutputStream out = new FileOutputStream(file);
                img.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * A null result leaves both views unchanged; otherwise the bitmap goes to the view given
         * to the constructor and to the poster view.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                bmImage.setImageBitmap(result);

                ImageView iv_caratula = (ImageView) findViewById(R.id.imageViewDescripcionCaratula);
                iv_caratula.setImageBitmap(result);
            }
        }
    }

    /**
     * Invoked with the clicked heart image; the image follows the flag as setFavorita left it, and
     * the tooltip shows only while vistoTooltipFavoritos is still unset.
     */
    public void favoriteMovie(View view) {
        pelicula.setFavorita(this);
        ImageView iv = (ImageView) view;
        if (pelicula.favorita)
            iv.setImageResource(R.drawable.heart_flat_full);
        else
            iv.setImageResource(R.drawable.heart_flat_empty);

        SharedPreferences settings = getSharedPreferences(AppValues.PREFS_NAME, Context.MODE_PRIVATE);
        boolean vistoTooltipFavoritos = settings.getBoolean("vistoTooltipFavoritos", false);

        if (!vistoTooltipFavoritos) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("vistoTooltipFavoritos", true);

            editor.commit();

            SuperToast superToast = new SuperToast(this);
            superToast.setDuration(4500);
            superToast.setText("¡Película favorita! Ahora se mantendrá al inicio de tu cartelera");
            superToast.setBackground(SuperToast.Background.GREEN);
            superToast.setGravity(Gravity.TOP, 0, getActionBar().getHeight() - 60);
            superToast.setIcon(SuperToast.Icon.Dark.INFO, SuperToast.IconPosition.LEFT);
            superToast.setAnimations(SuperToast.Animations.FLYIN);

            superToast.show();
        }
    }


    /**
     * Same toggle as on the main detail screen: the String tag holds the current line limit and
     * switches it between 6 and 200.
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
