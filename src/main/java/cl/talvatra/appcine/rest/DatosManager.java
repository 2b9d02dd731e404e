package cl.talvatra.appcine.rest;

import android.content.Context;

import cl.talvatra.appcine.utils.AppValues;

import java.util.Date;

/**
 * Starts the data download; a last_update of 0 means nothing was downloaded yet.
 */
public class DatosManager {

	public DatosManager(long last_update, Context context) {
		new DescargarDatosAsync(context, new Date(last_update)).execute(last_update == 0);
	}

	/**
	 * The server's parameters are stored as strings in AppValues.PREFS_NAME.
	 */
	public static boolean getBooleanParameter(String nombre, Context context) {
		return Boolean.parseBoolean(context.getSharedPreferences(AppValues.PREFS_NAME, Context.MODE_PRIVATE).getString(nombre, "false"));
	}
}
