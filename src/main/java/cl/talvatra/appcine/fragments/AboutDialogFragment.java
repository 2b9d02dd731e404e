package cl.talvatra.appcine.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cl.talvatra.appcine.R;

/**
 * The app's name and its versionName.
 */
public class AboutDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String version = "Versión";
		// If the package lookup fails, the message is shown without a version.
		try {
			version += " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(version)
				.setPositiveButton("Ok", null)
				.create();
	}
}
