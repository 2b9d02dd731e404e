/*
 * A plain cinema record: name, region, address, coordinates, phone and favourite flag.
 */
package cl.talvatra.appcine.model;

public class Cine {
	public int id;
	public String nombre;
	public int region;
	public String direccion;
	public String comuna;
	public double lat;
	public double lng;
	public String telefono;
	public boolean favorito;
}
