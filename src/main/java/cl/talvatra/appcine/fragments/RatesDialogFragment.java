/*
 * Builds a fixed alert in Spanish on the two ratings: IMDb as the users' average from 1 to 10, and
 * Rotten Tomatoes as the percentage of positive reviews.
 */
package cl.talvatra.appcine.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import cl.talvatra.appcine.R;

/**
 * Says what the IMDb and Rotten Tomatoes rates are.
 */
public class RatesDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The Ok button has no listener, so it only dismisses the dialog.
		return new AlertDialog.Builder(getActivity())
				.setTitle("Calificaciones")
				.setIcon(R.drawable.ic_launcher)
				.setMessage("IMDb: nota promedio de los usuarios de IMDb, de 1 a 10.\n\n"
						+ "Rotten Tomatoes: porcentaje de críticas positivas. Bajo 60% la película se muestra con un tomate podrido.")
				.setPositiveButton("Ok", null)
				.create();
	}
}
