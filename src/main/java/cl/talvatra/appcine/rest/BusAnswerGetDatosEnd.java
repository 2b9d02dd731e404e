package cl.talvatra.appcine.rest;

/**
 * Posted when a download ends.
 */
public class BusAnswerGetDatosEnd {
	public boolean result;
	public int nro_peliculas;
	public int nro_cines;
}
