/*
 * Reply body for getCarteleras; DescargarDatosAsync iterates its carteleras list.
 */
package cl.talvatra.appcine.rest;

import cl.talvatra.appcine.model.CarteleraCine;

import java.util.List;

public class ResponseGetCarteleras {
	List<CarteleraCine> carteleras;
}
