/*
 * Looks up a film's ratings by title on OMDb and on the Rotten Tomatoes API, saves each rating
 * found to the pelicula's row and broadcasts both to DetailActivity. doInBackground calls the two
 * lookups in turn and joins their results as "imdb|tomatoes". onPostExecute splits that string and
 * sends an UPDATE_RATE_IMDB intent with the extras imdb_rate and tomatoes_rate. The lookups are
 * static and can be called on their own, and each returns "-1" when nothing is found.
 */
package cl.talvatra.appcine.rest;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cl.talvatra.appcine.activities.DetailActivity;
import cl.talvatra.appcine.db.PeliculasDBAdapter;
import cl.talvatra.appcine.model.IMDBjson;
import cl.talvatra.appcine.model.TomatoesJson;
import cl.talvatra.appcine.utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class IMDBqueryAsync extends AsyncTask<String, Void, String> {

	private static final String tomatoes_key = "YOUR_TOMATOES_API_KEY";
	
	private Context ctx;
	private Long pelicula_id;
	
	public IMDBqueryAsync(Context ctx, Long pelicula_id){
		this.ctx = ctx;
		this.pelicula_id = pelicula_id;
		
	}	
	
	
	@Override
	protected String doInBackground(String... params) {
		String rates = null;		
		try {
			// IMDb is queried and saved first. If the second request throws, the IMDb rating is
			// already in the database, but rates stays null and no broadcast is sent. For example,
			// "7.5" and "-1" give "7.5|-1".
			rates = getIMDBRate(params[0], pelicula_id, ctx) +"|"+getTomatoesRate(params[0], pelicula_id, ctx);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return rates;
		
	}
	
	/**
	 * Queries OMDb by exact title through the "t" parameter and parses the reply with Gson. Only a
	 * Response of "True" updates the stored rating; otherwise "-1" comes back and the database is
	 * not touched.
	 */
	public static String getIMDBRate(String title, Long pelicula_id, Context ctx) throws ClientProtocolException, IOException{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("t", title));
		HttpClient httpclient = new DefaultHttpClient();
		String url = Utils.url("http://www.omdbapi.com/?" + URLEncodedUtils.format(nameValuePairs, "utf-8"));
		HttpGet httpget = new HttpGet(url);
		HttpResponse response = httpclient.execute(httpget);

		HttpEntity resEntity = response.getEntity();
		String res = EntityUtils.toString(resEntity);

		Gson gson = new Gson();
		IMDBjson imdbjson = gson.fromJson(res, IMDBjson.class);
		if (imdbjson != null && imdbjson.Response.equals("True")) {
			PeliculasDBAdapter pdb = new PeliculasDBAdapter(ctx);
			pdb.open();
			pdb.updateIMDBrate(pelicula_id,imdbjson.imdbRating);
			return imdbjson.imdbRating;
		} else {
			return "-1";
		}
	}

	/**
	 * Searches by title with page_limit 1 and uses only the first movie's critics score. total
	 * must be present and parse to a positive number, otherwise "-1" is returned without a
	 * database write. Network and parse exceptions propagate to the caller.
	 */
	public static String getTomatoesRate(String title, Long pelicula_id, Context ctx) throws ClientProtocolException, IOException, JsonSyntaxException{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("apikey", tomatoes_key));
		nameValuePairs.add(new BasicNameValuePair("q", title));
		nameValuePairs.add(new BasicNameValuePair("page_limit", "1"));
		HttpClient httpclient = new DefaultHttpClient();
		String url = Utils.url("http://api.rottentomatoes.com/api/public/v1.0/movies.json?"
						+ URLEncodedUtils.format(nameValuePairs,
							"utf-8"));
		HttpGet httpget = new HttpGet(url);
		HttpResponse response = httpclient.execute(httpget);
		HttpEntity resEntity = response.getEntity();
		String res = EntityUtils.toString(resEntity);
		Gson gson = new Gson();	
		TomatoesJson tomatoesjson = gson.fromJson(res, TomatoesJson.class);				
			//si tomatoes json tiene resultados
			if(tomatoesjson != null && tomatoesjson.total != null && Integer.parseInt(tomatoesjson.total)>0){
				PeliculasDBAdapter pdb = new PeliculasDBAdapter(ctx);
				pdb.open();
				pdb.updateTomatoesrate(pelicula_id,tomatoesjson.movies.get(0).ratings.critics_score);
				return tomatoesjson.movies.get(0).ratings.critics_score; //El rating de tomatoes se encontro correctamente y ya quedo actualizado
			}
			else
				return "-1"; //El rating de tomatoes no se encontro.
	}

	/**
	 * En rates, separados por "|", el primer elemento corresponde al rate de IMDB y 
	 * el segundo al rate de rotten tomatoes
	 * */
	@Override
	protected void onPostExecute(String rates) {
		if(rates == null || rates.equals("")){
			
		}else{
			String imdb = "";
			String tomatoes = "";
			if(rates.contains("|")){
				// The bar is escaped because split takes a regex, where a bare bar means
				// alternation. For example, "7.5|85" gives imdb "7.5" and tomatoes "85"; a string
				// without a bar leaves both values empty.
				imdb = rates.split("\\|")[0];
				tomatoes = rates.split("\\|")[1];
			}
			Intent i = new Intent(DetailActivity.UPDATE_RATE_IMDB);
			i.putExtra("imdb_rate", imdb);
			i.putExtra("tomatoes_rate", tomatoes);
			// Broadcast through ctx, so any receiver registered for UPDATE_RATE_IMDB gets both
			// values as strings.
			ctx.sendBroadcast(i);
		}
		
	}
}
