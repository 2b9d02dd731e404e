/*
 * Fetches showtimes for one pelicula from the server, stores them and hands the newest update time
 * back to DetailActivity. doInBackground POSTs the key, the pelicula id, last_update and today's
 * date as a form. parseJson then bulk-inserts each horario row, keeps the latest last_update it
 * sees and records that time on the pelicula. After a successful parse, IMDBqueryAsync is started
 * with the original title given as the first argument. onPostExecute hands updateHorario the new
 * time, or null when any network or JSON step failed.
 */
package cl.talvatra.appcine.rest;

import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;

import cl.talvatra.appcine.activities.DetailActivity;
import cl.talvatra.appcine.db.HorariosDBAdapter;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DescargarTimesAsync extends AsyncTask<String, Void, Date> {
	
	public final static String URL_GET_TIMES = "http://www.cines.example/apps/cineapp/get_times.php";
	
	public final static int PELICULA_ACTUALIZADA = -1;	
	public final static int PELICULA_ELIMINADA = -2;
	public final static int NUEVA_PELICULA_INGRESADA = 0;
	
	private DetailActivity act;
	/**
	 * Baseline time: it is sent to the server and is the starting value for the newest-update
	 * search in parseJson.
	 */
	private Date last_update;
	private long pelicula_id;
	
	public DescargarTimesAsync(DetailActivity act, Date last_update, long pelicula_id){
		this.act = act;		
		this.last_update = last_update;
		this.pelicula_id = pelicula_id;
	}
	
	@Override
	protected Date doInBackground(String... params) {
		Date new_last_update;
		String  nombre_original = params[0];
		try {
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
			String last = df.format(last_update);
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Utils.url(URL_GET_TIMES));
			//hoy
			Calendar cal = Calendar.getInstance();
			// The time fields are cleared, and the dd-MM-yyyy format below keeps only day, month
			// and year, so the server gets today's date without a time.
			cal.clear(Calendar.HOUR_OF_DAY); 
	        cal.clear(Calendar.AM_PM);
	        cal.clear(Calendar.MINUTE);
	        cal.clear(Calendar.SECOND);
	        cal.clear(Calendar.MILLISECOND);
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy",Locale.US);				
			String current_fecha = sdf.format(cal.getTime());

			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("key","YOUR_API_KEY"));
			nameValuePairs.add(new BasicNameValuePair("pelicula_id", String.valueOf(pelicula_id)));
			nameValuePairs.add(new BasicNameValuePair("last_update", last));
			nameValuePairs.add(new BasicNameValuePair("current_fecha", current_fecha));

			// UrlEncodedFormEntity sends the pairs as a form-encoded request body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			Utils.log( "last:"+last);
			Utils.log( "current_fechat:"+current_fecha);
			Utils.log( "pelicula_id:"+pelicula_id);

			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			String res = EntityUtils.toString(resEntity);
			Utils.log( "res:"+res);
			new_last_update =parseJson(res);
			// Reached only when parseJson returned, so ratings are queried only after the horarios
			// were stored. The new task gets the application context rather than the activity.
			new IMDBqueryAsync(act.getApplicationContext(), pelicula_id).execute(nombre_original);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			new_last_update =  null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			new_last_update =  null;
		} catch (IOException e) {
			e.printStackTrace();
			new_last_update =  null;
		} catch (JSONException e) {
			e.printStackTrace();
			new_last_update =  null;
		}  
		// Null here comes from any of the caught failures and is passed unchanged to
		// updateHorario.
		return new_last_update;
	}
	 @Override
	   protected void onPostExecute(Date result) {
		 act.updateHorario(result);
	   }
	private Date parseJson(String respuesta) throws JSONException{
		JSONObject raiz = new JSONObject(respuesta);		
		
		// The search starts from the caller's time, so with no rows, or no newer row, the same
		// time is returned and still saved on the pelicula. For example, a baseline at noon with
		// rows stamped 9:00 and 15:00 ends at 15:00.
		Date h_last_update = this.last_update;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		JSONArray horarios = raiz.getJSONArray("horarios"); 
		HorariosDBAdapter hDB = new HorariosDBAdapter(act);
		hDB.open();
		SQLiteStatement statement = hDB.startBulkInsert();	
		// An entry that can't be read stores none of them.
		try {
			for(int i=0;i<horarios.length();i++){
				JSONObject c = horarios.getJSONObject(i);
				statement.clearBindings();
		        // Bind indexes follow the column order of the statement from startBulkInsert:
		        // cine, day, hour, date, pelicula and horario type.
		        statement.bindLong(1, c.getInt("cine_id"));
		        statement.bindLong(2, c.getInt("dia"));
		        statement.bindString(3, c.getString("hora"));
		        statement.bindString(4, c.getString("fecha"));
		        statement.bindLong(5, c.getInt("pelicula_id"));
		        statement.bindLong(6, c.getInt("tipo_horario"));
		        // Execute statement.
		        statement.execute();
				
				//keep the most recent last_update
				try {
					// A malformed last_update text only skips the comparison; the row above is
					// already executed and stays in the batch.
					Date date = formatter.parse(c.getString("last_update"));
					if(date.after(h_last_update)){
						h_last_update = date;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			// Rethrown after cancelling so that doInBackground returns null and the ratings task
			// is not started.
			hDB.cancelBulkInsert();
			throw e;
		}
		hDB.endBulkInsert();
		
		// The newest time is saved on the pelicula through a separate adapter connection.
		PeliculasDBAdapter pdb = new PeliculasDBAdapter(act);
		pdb.open();
		pdb.updateLastHorario(pelicula_id, h_last_update);
		return h_last_update;
	}
}
