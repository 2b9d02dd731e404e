package cl.talvatra.appcine.model;

import android.content.Context;

import cl.talvatra.appcine.db.PeliculasDBAdapter;

public class Pelicula {
	public long id;
	public String nombre;
	public String duracion;
	public String sinopsis;
	public String nombre_original;
	public String genero;
	public String fecha_estreno;
	public String pais;
	public String director;
	public String elenco;
	public String calificacion;
	public String cines;
	public String trailer_url;
	public String caratula_url;
	public String rate_imdb;
	public String rate_tomatoes;
	public int proximo_estreno;
	// Same default as the table's column, so a film sent without it is kept.
	public int activa = 1;
	public boolean nueva;
	public boolean favorita;
	public long horario_last_update;

	/**
	 * Flips favorita and stores the new value.
	 */
	public void setFavorita(Context ctx) {
		favorita = !favorita;
		PeliculasDBAdapter pdb = new PeliculasDBAdapter(ctx);
		pdb.open();
		pdb.setFavorita(id, favorita);
		pdb.close();
	}
}
