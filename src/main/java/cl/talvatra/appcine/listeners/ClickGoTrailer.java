/*
 * A click listener that hands the stored trailer url to the system as an ACTION_VIEW intent,
 * started from the given activity.
 */
package cl.talvatra.appcine.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the trailer url with whatever app views it.
 */
public class ClickGoTrailer implements View.OnClickListener {

	/**
	 * Kept as a string and parsed into a Uri only when clicked.
	 */
	private String trailer_url;
	private Activity act;

	public ClickGoTrailer(String trailer_url, Activity act) {
		this.trailer_url = trailer_url;
		this.act = act;
	}

	@Override
	public void onClick(View v) {
		act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(trailer_url)));
	}
}
