/*
 * Shared string constants: a log tag, the preferences file name with two keys stored in it, and a
 * developer key.
 */
package cl.talvatra.appcine.utils;

public class AppValues {
	public static final String TAG = "cl.talvatra.appcine";

	/**
	 * PREF_FILTRO_REGION and PREF_LAST_UPDATE are keys read and written inside the preferences
	 * file named here.
	 */
	public static final String PREFS_NAME = "CineAppPrefs";
	public static final String PREF_FILTRO_REGION = "filtro_region";
	public static final String PREF_LAST_UPDATE = "last_update";

    // Developer key
    public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

}
