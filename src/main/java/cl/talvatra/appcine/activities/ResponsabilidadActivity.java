/*
 * Shows the static responsabilidad_layout screen with no further logic;
 * MainActivity.openResponsabilidad starts it.
 */
package cl.talvatra.appcine.activities;

import android.app.Activity;
import android.os.Bundle;

import cl.talvatra.appcine.R;

public class ResponsabilidadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responsabilidad_layout);

    }
}
