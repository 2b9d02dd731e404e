/*
 * A plain record linking a cinema id and a film id to a url.
 */
package cl.talvatra.appcine.model;

public class CarteleraCine {
	public int cine_id;
	public int pelicula_id;
	public String pelicula_url;
}
