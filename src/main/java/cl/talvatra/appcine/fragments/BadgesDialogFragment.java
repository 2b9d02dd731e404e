package cl.talvatra.appcine.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import cl.talvatra.appcine.R;

/**
 * Explains the badges of a film cell, each with the icon the cell uses.
 */
@SuppressLint("InflateParams")
public class BadgesDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_badges, null))
				.setTitle("¿Qué significan los íconos?")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("Ok", null)
				.create();
	}
}
