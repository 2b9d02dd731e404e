/*
 * Declares the server's three form-encoded POST calls as a Retrofit interface and builds a client
 * for them on request. Each call sends the same two string fields, primera_vez and last_update.
 */
package cl.talvatra.appcine.rest;

import cl.talvatra.appcine.utils.Utils;

import retrofit.RestAdapter;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public class BORestClient {

	public static final String ENDPOINT = "http://www.cines.example/apps/cineapp";

	public interface ApiService {
		@FormUrlEncoded
		@POST("/get_cines.php")
		ResponseGetCines getCines(@Field("primera_vez") String primera_vez, @Field("last_update") String last_update);

		@FormUrlEncoded
		@POST("/get_peliculas.php")
		ResponseGetPeliculas getPeliculas(@Field("primera_vez") String primera_vez, @Field("last_update") String last_update);

		@FormUrlEncoded
		@POST("/get_carteleras.php")
		ResponseGetCarteleras getCarteleras(@Field("primera_vez") String primera_vez, @Field("last_update") String last_update);
	}

	public ApiService getApiService() {
		// A new RestAdapter is built on every call. Utils.url lets the appcine.servidor property
		// redirect the fixed endpoint.
		return new RestAdapter.Builder().setEndpoint(Utils.url(ENDPOINT)).build().create(ApiService.class);
	}
}
