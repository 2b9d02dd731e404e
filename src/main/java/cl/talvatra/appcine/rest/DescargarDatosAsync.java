/*
 * Pulls cines, peliculas and carteleras changed since a given time from the REST service, writes
 * them into the local database and reports progress through the event bus. doInBackground runs
 * three fetches in a fixed order, each opening its own adapter, and then runs the estreno check.
 * Per-pelicula progress events and a final summary are posted on the main thread by
 * onProgressUpdate and onPostExecute. The shared state is the context and the last_update text,
 * both fixed in the constructor and sent with every request. parseJson and parseJsonFast read one
 * combined JSON document with cines, peliculas, precios, cartelera and parametros_app sections:
 * the first inserts through the adapters one row at a time, the second through prepared bulk
 * statements. Both finish by saving the app parameters to shared preferences.
 */
package cl.talvatra.appcine.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import cl.talvatra.appcine.db.CarteleraCineDBAdapter;
import cl.talvatra.appcine.db.CineDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.db.PreciosDBAdapter;
import cl.talvatra.appcine.model.CarteleraCine;
import cl.talvatra.appcine.model.Cine;
import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.model.Precio;
import cl.talvatra.appcine.utils.AppValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

public class DescargarDatosAsync extends AsyncTask<Boolean, BusAnswerGetDatosProgress,BusAnswerGetDatosEnd> {
	
	public final static String URL_GET_ALL = "http://www.cines.example/apps/cineapp/getall.php";
	
	/**
	 * Codes compared against the value PeliculasDBAdapter.insertPelicula returns: zero for a new
	 * row, negative values for other outcomes. Only zero and PELICULA_ESTRENADA raise the pelicula
	 * count, while every code is forwarded in progress events.
	 */
	public final static int PELICULA_ACTUALIZADA = -1;	
	public final static int PELICULA_ELIMINADA = -2;
	public final static int PELICULA_NO_ACTIVA = -3;
	public final static int PELICULA_ESTRENADA = -4;
	public final static int ERROR_AL_GUARDAR = -5;
	public final static int NUEVA_PELICULA_INGRESADA = 0; 
	
	/**
	 * Formatted once in the constructor and sent unchanged as the since-parameter of all three
	 * requests.
	 */
	private String last_update;
	private Context ctx;
		
	public DescargarDatosAsync(Context context, Date last_update){
		this.ctx = context;
		// Locale.US keeps digits and separators the same whatever the device locale, so the server
		// always receives one text shape with 24-hour time.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		this.last_update = df.format(last_update);
	}
	
	@Override
	protected BusAnswerGetDatosEnd doInBackground(Boolean... params) {
		// Only the first argument is read, so execute must be given at least one Boolean; it is
		// sent to the server as its text form.
		Boolean primera_vez = params[0];
		BusAnswerGetDatosEnd busAnswerGetDatosEnd = new BusAnswerGetDatosEnd();       
        
        // Cines, then peliculas, then carteleras. A RetrofitError in one skips the rest, leaves
        // result false and keeps the counts of whatever was already stored. The estreno check
        // after the try runs in either case.
        try {
        	getCines(busAnswerGetDatosEnd, primera_vez);
			getPeliculas(busAnswerGetDatosEnd, primera_vez);
			getCarteleras(primera_vez);
			busAnswerGetDatosEnd.result=true;
		} catch (RetrofitError e) {
			e.printStackTrace();
		}        
        //check estrenos
        checkEstrenos();  
        return busAnswerGetDatosEnd;
	}
	
	/**
	 * Sends the first-time flag and last_update. Each returned cine is inserted, and nro_cines
	 * counts only those whose insertCine result is above zero.
	 */
	private void getCines(BusAnswerGetDatosEnd busAnswerGetDatosEnd, Boolean primera_vez) throws RetrofitError{
		BORestClient restClient = new BORestClient();
		ResponseGetCines getCines;
		getCines = restClient.getApiService().getCines(String.valueOf(primera_vez), last_update);			
		CineDBAdapter cDB = new CineDBAdapter(ctx);
		cDB.open();
		for( Cine cine : getCines.cines){
			if(cDB.insertCine(cine)>0){
				busAnswerGetDatosEnd.nro_cines++;
			}
		}
	}
	
	/**
	 * Every pelicula produces a progress event carrying its insert code, so listeners also see
	 * updates and failures, while nro_peliculas counts only new and newly released ones.
	 */
	private void getPeliculas(BusAnswerGetDatosEnd busAnswerGetDatosEnd, Boolean primera_vez) throws RetrofitError{
		BORestClient restClient = new BORestClient();
		ResponseGetPeliculas getPeliculas;
		getPeliculas = restClient.getApiService().getPeliculas(String.valueOf(primera_vez), last_update);			
		PeliculasDBAdapter pDB = new PeliculasDBAdapter(ctx);
		pDB.open();	
		for( Pelicula pelicula : getPeliculas.peliculas){
			int result = pDB.insertPelicula(pelicula);
			if( result == NUEVA_PELICULA_INGRESADA || result == PELICULA_ESTRENADA){
				busAnswerGetDatosEnd.nro_peliculas++;
			}
			publishProgress(new BusAnswerGetDatosProgress(result, pelicula));		
		}
	}
	
	/**
	 * Inserts each cine-pelicula pairing; no count is kept for these.
	 */
	private void getCarteleras(Boolean primera_vez) throws RetrofitError{
		BORestClient restClient = new BORestClient();
		ResponseGetCarteleras getCarteleras;
		getCarteleras = restClient.getApiService().getCarteleras(String.valueOf(primera_vez), last_update);			
		CarteleraCineDBAdapter ccDB = new CarteleraCineDBAdapter(ctx);
		ccDB.open();	
		for( CarteleraCine carteleraCine : getCarteleras.carteleras){
			ccDB.insertCarteleraCinePelicula(carteleraCine);			
		}		
	}
	
	/**
	 * Delegates the release check to PeliculasDBAdapter on a fresh connection that is closed
	 * afterwards. It runs on the background thread after the download, successful or not.
	 */
	private void checkEstrenos(){
        PeliculasDBAdapter pdb = new PeliculasDBAdapter(ctx);
        pdb.open();
        pdb.checkEstrenos();        
        pdb.close();
	}
	
	/**
	 * Runs on the main thread. publishProgress is always called here with a single event, so only
	 * values[0] is posted.
	 */
	@Override
	protected void onProgressUpdate(BusAnswerGetDatosProgress... values) {
		BusProvider.getInstance().post(values[0]);
	}
	
	   /**
	    * Posts the summary on the main thread; a failed download still posts, with result left
	    * false.
	    */
	   @Override
	   protected void onPostExecute(BusAnswerGetDatosEnd result) {	      
		   BusProvider.getInstance().post(result);    
	   }
	   
	/**
	 * Stores each section in turn with its own adapter, closing it before the next section.
	 * getJSONArray and the typed getters throw JSONException on a missing key or wrong type, which
	 * stops processing but keeps the sections already written. Inserting through insertPelicula
	 * yields a result code, so counts and progress match getPeliculas.
	 */
	private void parseJson(String respuesta, BusAnswerGetDatosEnd postDescargaHelper) throws JSONException{
		JSONObject raiz = new JSONObject(respuesta);		
		//cines		
		JSONArray cines = raiz.getJSONArray("cines");
		CineDBAdapter cDB = new CineDBAdapter(ctx);
		cDB.open();	
		for(int i=0;i<cines.length();i++){
			JSONObject c = cines.getJSONObject(i);
			Cine cine = new Cine();
			cine.id = c.getInt("id");
			cine.region = c.getInt("region");			
			cine.comuna = c.getString("comuna");
			cine.direccion = c.getString("direccion");
			cine.lat = c.getDouble("lat");
			cine.lng = c.getDouble("lng");
			cine.nombre = c.getString("nombre");
			cine.telefono = c.getString("telefono");
			
			if(cDB.insertCine(cine)>0){
				postDescargaHelper.nro_cines++;
			}
		}
		cDB.close();
	
		//peliculas		
		JSONArray peliculas = raiz.getJSONArray("peliculas");
		PeliculasDBAdapter pDB = new PeliculasDBAdapter(ctx);
		pDB.open();	
		for(int i=0;i<peliculas.length();i++){
			JSONObject c = peliculas.getJSONObject(i);
			Pelicula p = new Pelicula();
			p.id = c.getInt("id");
			p.calificacion = c.getString("calificacion");
			p.caratula_url = c.getString("caratula_url");
			p.director = c.getString("director");
			p.duracion = c.getString("duracion");
			p.elenco = c.getString("elenco");
			p.fecha_estreno = c.getString("fecha_estreno");
			p.genero = c.getString("genero");
			p.nombre = c.getString("nombre");
			p.nombre_original = c.getString("nombre_original");
			p.pais = c.getString("pais");
			p.sinopsis = c.getString("sinopsis");
			p.trailer_url = c.getString("trailer_url");
			//nueva
			if(PeliculasDBAdapter.esEstreno(p.fecha_estreno)){
				p.nueva = true;
			}
			int result = pDB.insertPelicula(p);
			
			if(result == NUEVA_PELICULA_INGRESADA  || result == PELICULA_ESTRENADA){
				postDescargaHelper.nro_peliculas++;
			}
			publishProgress(new BusAnswerGetDatosProgress(result, p));			
		}
		pDB.close();
		//precios
		JSONArray precios = raiz.getJSONArray("precios");
		PreciosDBAdapter preciodb = new PreciosDBAdapter(ctx);
		preciodb.open();	
		for(int i=0;i<precios.length();i++){
			JSONObject c = precios.getJSONObject(i);
			Precio p = new Precio();
			p.id = c.getInt("id");
			p.cine_id = c.getInt("cine_id");
			p.descripcion = c.getString("descripcion");
			p.extra = c.getString("extra");
			p.precio = c.getString("precio_valor");
			// Precios are inserted without any count or progress event.
			preciodb.insertPrecio(p);
		}
		preciodb.close();
		//cartelera
		JSONArray cartelera = raiz.getJSONArray("cartelera");
		CarteleraCineDBAdapter ccDB = new CarteleraCineDBAdapter(ctx);
		ccDB.open();	
		for(int i=0;i<cartelera.length();i++){
			JSONObject c = cartelera.getJSONObject(i);
			ccDB.insertCarteleraCinePelicula(c.getInt("cine_id"),c.getInt("pelicula_id"));			
		}
		ccDB.close();
		
		// Parameters are saved last, and only after every table section was read without a JSON
		// error.
		setParametros(raiz);
	}	
	/**
	 * Handles the same sections in the same order as parseJson, but fills each table through the
	 * prepared statement from startBulkInsert, bound and executed per row, with endBulkInsert
	 * after the loop. A raw statement gives no per-row result code, so every pelicula is reported
	 * as NUEVA_PELICULA_INGRESADA and neither counter in busAnswerGetDatosEnd changes.
	 */
	private void parseJsonFast(String respuesta, BusAnswerGetDatosEnd busAnswerGetDatosEnd) throws JSONException{
		JSONObject raiz = new JSONObject(respuesta);		
		//cines		
		JSONArray cines = raiz.getJSONArray("cines");
		CineDBAdapter cDB = new CineDBAdapter(ctx);
		cDB.open();	
		SQLiteStatement statement = cDB.startBulkInsert();
		for(int i=0;i<cines.length();i++){
			JSONObject c = cines.getJSONObject(i);
			// Clearing first resets every placeholder so each row starts from no bound values. The
			// 1-based indexes must follow the column order of the statement that startBulkInsert
			// prepares.
			statement.clearBindings();
	        statement.bindLong(1, c.getInt("id"));
	        statement.bindLong(2, c.getInt("region"));
	        statement.bindString(3, c.getString("comuna"));
	        statement.bindString(4, c.getString("direccion"));
	        statement.bindDouble(5, c.getDouble("lat"));
	        statement.bindDouble(6, c.getDouble("lng"));
	        statement.bindString(7, c.getString("nombre"));
	        statement.bindString(8, c.getString("telefono"));
	        // Execute statement.
	        statement.execute();
		}
		cDB.endBulkInsert();
		cDB.close();
	
		//peliculas		
		JSONArray peliculas = raiz.getJSONArray("peliculas");
		PeliculasDBAdapter pDB = new PeliculasDBAdapter(ctx);
		pDB.open();	
		statement = pDB.startBulkInsert();
		for(int i=0;i<peliculas.length();i++){
			JSONObject c = peliculas.getJSONObject(i);
			// This Pelicula object is built only for the progress event; the row itself is written
			// from the bindings below.
			Pelicula p = new Pelicula();
			p.id = c.getInt("id");
			p.calificacion = c.getString("calificacion");
			p.caratula_url = c.getString("caratula_url");
			p.director = c.getString("director");
			p.duracion = c.getString("duracion");
			p.elenco = c.getString("elenco");
			p.fecha_estreno = c.getString("fecha_estreno");
			p.genero = c.getString("genero");
			p.nombre = c.getString("nombre");
			p.nombre_original = c.getString("nombre_original");
			p.pais = c.getString("pais");
			p.sinopsis = c.getString("sinopsis");
			p.trailer_url = c.getString("trailer_url");
			//nueva
			if(PeliculasDBAdapter.esEstreno(p.fecha_estreno)){
				p.nueva = true;
			}
			//register
			statement.clearBindings();
	        statement.bindLong(1, c.getInt("id"));
	        statement.bindString(2, c.getString("calificacion"));
	        statement.bindString(3, c.getString("caratula_url"));
	        statement.bindString(4, c.getString("director"));
	        statement.bindString(5, c.getString("duracion"));
	        statement.bindString(6, c.getString("elenco"));
	        statement.bindString(7, c.getString("fecha_estreno"));
	        statement.bindString(8, c.getString("genero"));
	        statement.bindString(9, c.getString("nombre"));
	        statement.bindString(10, c.getString("nombre_original"));
	        statement.bindString(11, c.getString("pais"));
	        statement.bindString(12, c.getString("sinopsis"));
	        statement.bindString(13, c.getString("trailer_url"));
	        statement.bindLong(14, 0);
	        // Execute statement.
	        statement.execute();
			
			publishProgress(new BusAnswerGetDatosProgress(NUEVA_PELICULA_INGRESADA, p));			
		}
		pDB.endBulkInsert();
		pDB.close();
		//precios
		JSONArray precios = raiz.getJSONArray("precios");
		PreciosDBAdapter preciodb = new PreciosDBAdapter(ctx);
		preciodb.open();	
		statement = preciodb.startBulkInsert();
		for(int i=0;i<precios.length();i++){
			JSONObject c = precios.getJSONObject(i);
			//save precios
			statement.clearBindings();
	        statement.bindLong(1, c.getInt("id"));
	        statement.bindLong(2, c.getInt("cine_id"));
	        statement.bindString(3, c.getString("descripcion"));
	        statement.bindString(4, c.getString("extra"));
	        statement.bindString(5, c.getString("precio_valor"));
	        // Execute statement.
	        statement.execute();		 	    	
		}
		preciodb.endBulkInsert();
		preciodb.close();
		//cartelera
		JSONArray cartelera = raiz.getJSONArray("cartelera");
		CarteleraCineDBAdapter ccDB = new CarteleraCineDBAdapter(ctx);
		ccDB.open();
		statement = ccDB.startBulkInsert();
		for(int i=0;i<cartelera.length();i++){
			JSONObject c = cartelera.getJSONObject(i);
			statement.clearBindings();
	        statement.bindLong(1, c.getInt("cine_id"));
	        statement.bindLong(2, c.getInt("pelicula_id"));
	        statement.execute();
		}
		ccDB.endBulkInsert();
		ccDB.close();	
		
		setParametros(raiz);
	}	
	/**
	 * Stores each parametros_app entry as two string preferences: nombre maps to valor, and nombre
	 * plus "_extra" maps to extra. For example, nombre "x", valor "1" and extra "a" give keys "x"
	 * = "1" and "x_extra" = "a". A repeated nombre keeps the later entry's values. Nothing is
	 * written if a JSONException occurs before commit.
	 */
	private void setParametros(JSONObject raiz) throws JSONException{		
		SharedPreferences prefs = ctx.getSharedPreferences(AppValues.PREFS_NAME,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit(); 
		
		JSONArray parametros = raiz.getJSONArray("parametros_app");

		for(int i=0;i<parametros.length();i++){
			JSONObject c = parametros.getJSONObject(i);
			
			String nombre = c.getString("nombre");
			String valor = c.getString("valor");
			String extra = c.getString("extra");			
			editor.putString(nombre, valor);
			editor.putString(nombre+"_extra", extra);			
		}
		
		editor.commit();
	}	 
}
