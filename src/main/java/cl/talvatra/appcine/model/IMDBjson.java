package cl.talvatra.appcine.model;

/**
 * The fields read from an OMDb answer.
 */
public class IMDBjson {
	public String Response;
	public String imdbRating;
}
