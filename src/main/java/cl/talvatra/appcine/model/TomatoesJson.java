package cl.talvatra.appcine.model;

import java.util.List;

/**
 * The fields read from a Rotten Tomatoes movie search.
 */
public class TomatoesJson {
	public String total;
	public List<Movie> movies;

	public static class Movie {
		public Ratings ratings;
	}

	public static class Ratings {
		public String critics_score;
	}
}
