/*
 * Wraps a list of Pelicula objects as a single response object.
 */
package cl.talvatra.appcine.rest;

import cl.talvatra.appcine.model.Pelicula;

import java.util.List;

public class ResponseGetPeliculas
{
	List<Pelicula> peliculas;
}
