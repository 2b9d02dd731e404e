/*
 * A plain record tying a cinema id and a film id to a day, date and time.
 */
package cl.talvatra.appcine.model;

public class Horario {
	public int cine_id;
	public long pelicula_id;
	public int dia;
	public String fecha;
	public String hora;
	public int tipo_horario;
}
