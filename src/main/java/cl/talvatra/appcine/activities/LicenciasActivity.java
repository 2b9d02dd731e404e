/*
 * Displays the licencias_layout resource as its whole content and adds no behaviour beyond the
 * base Activity.
 */
package cl.talvatra.appcine.activities;

import android.app.Activity;
import android.os.Bundle;

import cl.talvatra.appcine.R;

public class LicenciasActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.licencias_layout);
	}
}
