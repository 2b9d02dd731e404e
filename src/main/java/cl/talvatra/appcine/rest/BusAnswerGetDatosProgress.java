package cl.talvatra.appcine.rest;

import cl.talvatra.appcine.model.Pelicula;

/**
 * One film stored during a download, with insertPelicula's result code.
 */
public class BusAnswerGetDatosProgress {
	public int tipo_update;
	public Pelicula pelicula;

	public BusAnswerGetDatosProgress(int tipo_update, Pelicula pelicula) {
		this.tipo_update = tipo_update;
		this.pelicula = pelicula;
	}
}
