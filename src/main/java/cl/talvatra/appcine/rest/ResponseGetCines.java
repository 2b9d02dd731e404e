/*
 * Reply body for getCines; DescargarDatosAsync inserts each cine in its list.
 */
package cl.talvatra.appcine.rest;

import cl.talvatra.appcine.model.Cine;

import java.util.List;

public class ResponseGetCines {
	List<Cine> cines;
}
