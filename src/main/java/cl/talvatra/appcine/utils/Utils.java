package cl.talvatra.appcine.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {

	private static final Locale ES = new Locale("es", "ES");

	public static void log(String msg) {
		Log.d(AppValues.TAG, msg);
	}

	/**
	 * "12/12/2014" gives "viernes 12 de diciembre de 2014". An unparsable date comes back as given.
	 */
	public static String getFechaEstrenoFormat(String fecha_estreno) {
		return formatFecha(fecha_estreno, "EEEE d 'de' MMMM 'de' yyyy");
	}

	/**
	 * "12/12/2014" gives "12 dic", for the cell badge.
	 */
	public static String getFechaProximoEstreno(String fecha_estreno) {
		return formatFecha(fecha_estreno, "d MMM");
	}

	private static String formatFecha(String fecha, String formato) {
		try {
			return new SimpleDateFormat(formato, ES).format(new SimpleDateFormat("dd/MM/yyyy", ES).parse(fecha));
		} catch (ParseException e) {
			return fecha;
		}
	}

	public static double roundToDecimals(double value, int decimals) {
		double factor = Math.pow(10, decimals);
		return Math.round(value * factor) / factor;
	}

	/**
	 * Where the system property appcine.servidor is set (e.g. http://127.0.0.1:8080), it replaces
	 * the scheme and host of url; unset, url stays as written.
	 */
	public static String url(String url) {
		String servidor = System.getProperty("appcine.servidor");
		if (servidor == null || servidor.isEmpty())
			return url;
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return servidor + (path < 0 ? "" : url.substring(path));
	}
}
