package cl.talvatra.appcine.model;

/**
 * One "cine,url" line of a film's cines text.
 */
public class Cartelera {
	public String cine;
	public String cine_url;
}
