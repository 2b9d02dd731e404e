/*
 * A plain record of a cinema's price entry, kept as text.
 */
package cl.talvatra.appcine.model;

public class Precio {
	public int id;
	public int cine_id;
	public String descripcion;
	public String extra;
	public String precio;
}
