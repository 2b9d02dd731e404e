/*
 * Reads the CINE_ID extra, loads that cinema through CineDBAdapter and shows its name as the title
 * with its address, comuna and phone below. On a fresh start it also puts a
 * CarteleraByCineFragment for the same id into frameCarteleraCine. The database stays open only
 * for the single lookup.
 */
package cl.talvatra.appcine.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cl.talvatra.appcine.R;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.fragments.CarteleraByCineFragment;
import cl.talvatra.appcine.model.Cine;

/**
 * One cinema: its address, comuna and phone, and its films. The extra CINE_ID is its id.
 */
public class CineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cine);

        // A missing extra gives 0, which goes to getCineByID as is.
        int cine_id = getIntent().getIntExtra("CINE_ID", 0);
        CineDBAdapter cdb = new CineDBAdapter(this);
        cdb.open();
        Cine cine = cdb.getCineByID(cine_id);
        cdb.close();

        setTitle(cine.nombre);
        ((TextView) findViewById(R.id.textViewCineDireccion)).setText(cine.direccion);
        ((TextView) findViewById(R.id.textViewCineComuna)).setText(cine.comuna);
        ((TextView) findViewById(R.id.textViewCineTelefono)).setText(cine.telefono);

        // On recreation the fragment manager restores the earlier fragment itself, so adding again
        // would put a second list in the frame.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction()
                    .add(R.id.frameCarteleraCine, CarteleraByCineFragment.newInstance(cine_id)).commit();
    }
}
