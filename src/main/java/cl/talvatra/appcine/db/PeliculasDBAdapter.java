/*
 * Reads and writes the peliculas table through the shared database from CineAppDatabaseHelper,
 * turning rows into Pelicula objects and back. open() must run before any other method, because
 * every query uses the database field it sets. insertPelicula uses existePelicula to choose, for
 * each movie, between inserting, updating or deleting it; a delete also clears its horarios, its
 * cartelera rows and its poster files. The list queries build a sortable yyyy-mm-dd key from the
 * dd/mm/yyyy release date, sort favorites first and then by date, and map each row through
 * peliculaFromCursor. Flags are stored as the strings "t" and "f".
 */
package cl.talvatra.appcine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import cl.talvatra.appcine.model.Pelicula;
import cl.talvatra.appcine.utils.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PeliculasDBAdapter {
	/**
	 * Null until open() runs; every query and update method uses it directly.
	 */
	private SQLiteDatabase database;
	private CineAppDatabaseHelper dbHelper;
	/**
	 * Kept so insertPelicula and getPeliculas can build the horarios, cartelera and cine adapters
	 * when they need them.
	 */
	private Context ctx;
	
	public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NOMBRE = "nombre";
    public static final String COLUMN_DURACION = "duracion";
    public static final String COLUMN_SINOPSIS = "sinopsis";
    public static final String COLUMN_NOMBRE_ORIGINAL = "nombre_original";
    public static final String COLUMN_GENERO = "genero";
    public static final String COLUMN_FECHA_ESTRENO = "fecha_estreno";
    public static final String COLUMN_PAIS = "pais";
    public static final String COLUMN_DIRECTOR = "director";
    public static final String COLUMN_ELENCO = "elenco";
    public static final String COLUMN_CALIFICACION = "calificacion";
    public static final String COLUMN_CINES = "cines";
    public static final String COLUMN_TRAILER_URL = "trailer_url";
    public static final String COLUMN_CARATULA_URL = "caratula_url";
    public static final String COLUMN_PROXIMO_ESTRENO = "proximo_estreno";
    public static final String COLUMN_HORARIO_LAST_UPDATE = "horario_last_update";
    public static final String COLUMN_ACTIVA = "activa";
    public static final String COLUMN_FAVORITA = "favorita";
    public static final String COLUMN_NUEVA = "nueva";
    public static final String COLUMN_RATE_IMDB = "rate_imdb";
    public static final String COLUMN_RATE_TOMATOES = "rate_tomatoes";
    public static final String COLUMN_CHILENA = "chilena";
    
    public PeliculasDBAdapter(Context ctx) {
        this.ctx = ctx;
        // Only takes the helper singleton; no connection is opened until open().
        dbHelper = CineAppDatabaseHelper.getInstance(ctx);
    }
    
    public synchronized void open() throws SQLException {
    	database = dbHelper.getWritableDatabase();        
    }

    public synchronized void close() {
    }
    
    /**
     * Compiles a 15-parameter INSERT and begins a transaction on the shared connection. The caller
     * binds values in the order of the column list, from _id first to proximo_estreno last, and
     * runs the statement once per row. It must then call endBulkInsert to commit. This statement
     * does not set cines, activa, favorita, nueva or the two rate columns.
     */
    public SQLiteStatement startBulkInsert() {
    	String sql_insert = "INSERT INTO peliculas(" + COLUMN_ID + ", " + COLUMN_CALIFICACION + ", " + COLUMN_CARATULA_URL + ", " + COLUMN_DIRECTOR + ", " + COLUMN_DURACION + ", " + COLUMN_ELENCO + ", " + COLUMN_FECHA_ESTRENO + ", " + COLUMN_GENERO + ", " + COLUMN_NOMBRE + ", " + COLUMN_NOMBRE_ORIGINAL + ", " + COLUMN_PAIS + ", " + COLUMN_SINOPSIS + ", " + COLUMN_TRAILER_URL + ", "+ COLUMN_HORARIO_LAST_UPDATE + ", " + COLUMN_PROXIMO_ESTRENO + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";    	
    	SQLiteStatement statement = database.compileStatement(sql_insert);
    	database.beginTransaction();
    	return statement;    	    	
    }
    
    /*
     * Returns:
     * 0: la película se guarda por primera vez.
     * -1: la película ya existía y se actualizó.
     * -2: la película ya existía, está desactivada y se eliminó.
     * -3: la película no existía y está desactivada, no se guarda.
     * -4: la película ya existía como próximo estreno, ya no lo es y se actualizó.
     * -5: la película no se pudo insertar.
     */
    public int insertPelicula(Pelicula pelicula) {
    	// Stays 0 only on the path where a new row is inserted successfully; every other path
    	// overwrites it with a negative code.
    	int resultado = 0;
    	
    	ContentValues values = new ContentValues();
    	values.put(COLUMN_ID, pelicula.id);
    	values.put(COLUMN_CALIFICACION, pelicula.calificacion);
    	values.put(COLUMN_CARATULA_URL, pelicula.caratula_url);
    	values.put(COLUMN_DIRECTOR, pelicula.director);
    	values.put(COLUMN_DURACION, pelicula.duracion);
    	values.put(COLUMN_ELENCO, pelicula.elenco);
    	values.put(COLUMN_FECHA_ESTRENO, pelicula.fecha_estreno);
    	values.put(COLUMN_GENERO, pelicula.genero);
    	values.put(COLUMN_NOMBRE, pelicula.nombre);
    	values.put(COLUMN_NOMBRE_ORIGINAL, pelicula.nombre_original);
    	values.put(COLUMN_PAIS, pelicula.pais);
    	values.put(COLUMN_SINOPSIS, pelicula.sinopsis);
    	values.put(COLUMN_TRAILER_URL, pelicula.trailer_url);
    	values.put(COLUMN_CINES, pelicula.cines);
    	// proximo_estreno 1 is stored as "t"; any other value, including 0 or 2, is stored as "f".
    	if(pelicula.proximo_estreno == 1) {
    		values.put(COLUMN_PROXIMO_ESTRENO, "t");
    	} else {
    		values.put(COLUMN_PROXIMO_ESTRENO, "f");
    	}
    	// Builds the start of yesterday in local time. For example, 14:30 on some day becomes
    	// 00:00:00.000 of the day before. The three hour fields are all cleared so the result is
    	// midnight whichever of them Calendar uses to resolve the time.
    	Calendar cal = Calendar.getInstance();
    	cal.add(Calendar.DATE, -1);
    	cal.clear(Calendar.HOUR_OF_DAY);
    	cal.clear(Calendar.HOUR);
    	cal.clear(Calendar.AM_PM);
    	cal.clear(Calendar.MINUTE);
    	cal.clear(Calendar.SECOND);
    	cal.clear(Calendar.MILLISECOND);
    	values.put(COLUMN_HORARIO_LAST_UPDATE, cal.getTimeInMillis());    	
    	    	
    	// existePelicula returns -1 when no row exists, and 0 or 1 when a row does; the > -1 test
    	// treats both 0 and 1 as existing.
    	int tipo_existe_pelicula = existePelicula(pelicula.id);
    	if(tipo_existe_pelicula > -1) {
    		//La película ya existe.
    		if(pelicula.activa == 0) {
    			//La película está inactiva, se debe eliminar.

    			//Eliminamos horarios
    			HorariosDBAdapter hdb = new HorariosDBAdapter(ctx);
    			hdb.open();
    			// Dependent horarios and cartelera rows are removed before the movie row itself is
    			// deleted.
    			hdb.removeAllHorariosByPeliculaID(pelicula.id);
    			
    			//Eliminamos cartelera.
    			CarteleraCineDBAdapter cdb = new CarteleraCineDBAdapter(ctx);
    			cdb.open();
    			cdb.removeAllCarteleraByPeliculaID(pelicula.id);
    			cdb.close();
    			
    			//Eliminamos pelicula.
    			database.delete("peliculas", COLUMN_ID + "=?", new String[] {String.valueOf(pelicula.id)});
    			
    			//Se debe borrar el póster de esta película.
    			File imgFile = new File(Environment.getExternalStorageDirectory().toString() + "/.vamosalcine/posters/" + pelicula.id + ".jpg");

	            // Each movie can have two poster files, <id>.jpg and <id>b.jpg. Each is deleted
	            // only if it exists, and the result of delete is not checked.
	            if(imgFile.exists()) 
	            	imgFile.delete();
	            
	            File imgFileB = new File(Environment.getExternalStorageDirectory().toString() + "/.vamosalcine/posters/" + pelicula.id + "b.jpg");
	            if(imgFileB.exists()) 
	            	imgFileB.delete();
    			
    			resultado = -2;
    		} else {
    			//La película existe y debemos actualizarla.
    			database.update("peliculas", values, PeliculasDBAdapter.COLUMN_ID + "=?", new String[] {String.valueOf(pelicula.id)});
    			
    			// The update above has already written every field, including a
    			// horario_last_update of yesterday's midnight. The code is -4 only when the stored
    			// row was 't' and the incoming movie is not 1. A stored 'f' always yields -1.
    			if(tipo_existe_pelicula==1 && pelicula.proximo_estreno != 1) {
    				//Esta película era un próximo estreno y ahora ya no lo es.
				    resultado = -4;
    			} 
    			else {
					resultado = -1;
    			}
    		}
    	} else {
    		// A movie that is both absent and inactive causes no write at all.
    		if(pelicula.activa == 0) {
    			//La película está inactiva y no la insertamos.
    			resultado = -3;    			
    		} else {
    			//La película está activa y debemos insertala
    			values.put(COLUMN_HORARIO_LAST_UPDATE, "0");

    			// New rows keep "0" as horario_last_update, set on the line above, instead of
    			// yesterday's midnight. insert returns the new rowid, or -1 on failure, and only a
    			// rowid above 0 counts as success.
    			if(database.insert("peliculas", null, values) > 0) {
    				resultado = 0;
    			} else {
					resultado = -5;
    			}
    		}
    	}
    	return resultado;
    }
    
    /*
    Revisa si la película existe y si es un próximo estreno.
    Devuelve:
    -1 si no existe
    0 si existe y no es un próximo estreno
    1 si existe y sí es un próximo estreno
    */
    
    private int existePelicula(long peli_id) {
    	int tipo;

    	// Reads only the proximo_estreno flag, since that flag is all the caller needs beyond
    	// whether the row exists.
    	Cursor cursor = database.rawQuery("select " + COLUMN_PROXIMO_ESTRENO + " from peliculas where " + COLUMN_ID + "=?", new String[]{ String.valueOf(peli_id) });
        if(cursor.moveToFirst()) {
        	// Any stored value other than exactly "t" counts as 0, meaning the movie exists and is
        	// not an upcoming release.
        	boolean proximo_estreno = cursor.getString(0).equals("t");
        	if (proximo_estreno != true) {
        		tipo = 0;
        	} else {
        		tipo = 1;
        	}
        } else {
        	tipo = -1;
        }
        cursor.close();
        
    	return tipo;
    }
    
    /**
     * Returns null when no row matches. It selects every column, so peliculaFromCursor also fills
     * proximo_estreno.
     */
    public Pelicula getPeliculaByID(long pelicula_id) {
    	Pelicula pelicula = null;
    	
    	Cursor cursor = database.query("peliculas", null, COLUMN_ID + "=?", new String[] { String.valueOf(pelicula_id) }, null, null, null);
    	if(cursor.moveToFirst()) {
    		pelicula = peliculaFromCursor(cursor);
    	}
    	
    	cursor.close();
    	
    	return pelicula;
    }
    
    /**
     * When at least one cinema is marked favorite, only movies shown in favorite cinemas are
     * returned; otherwise every movie that is not an upcoming release is returned.
     */
    public ArrayList<Pelicula> getPeliculas() {
    	ArrayList<Pelicula> peliculas;
    	
    	CineDBAdapter cDB = new CineDBAdapter(ctx);
    	cDB.open();

		if(cDB.existenCinesFavoritos()==true){
			peliculas = getPeliculasCinesFavoritos();
		} else {
			peliculas = getTodasPeliculas(null);
		}
		return peliculas;
    }
    
    /**
     * A name search over all current movies; unlike the no-argument overload, it ignores favorite
     * cinemas.
     */
    public ArrayList<Pelicula> getPeliculas(String query) {
    	return getTodasPeliculas(query);
    }
    
    /**
     * Expects favorita, nueva and horario_last_update in the cursor. proximo_estreno is read only
     * when the column is present; otherwise the field keeps its default. activa is never read.
     */
    private Pelicula peliculaFromCursor(Cursor cursor) {
    	Pelicula pelicula = new Pelicula();
    	
    	pelicula.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
    	pelicula.nombre = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE));
    	pelicula.duracion = cursor.getString(cursor.getColumnIndex(COLUMN_DURACION));
    	pelicula.sinopsis = cursor.getString(cursor.getColumnIndex(COLUMN_SINOPSIS));
    	pelicula.nombre_original = cursor.getString(cursor.getColumnIndex(COLUMN_NOMBRE_ORIGINAL));
    	pelicula.genero = cursor.getString(cursor.getColumnIndex(COLUMN_GENERO));
    	pelicula.fecha_estreno = cursor.getString(cursor.getColumnIndex(COLUMN_FECHA_ESTRENO));
    	pelicula.pais = cursor.getString(cursor.getColumnIndex(COLUMN_PAIS));
    	pelicula.director = cursor.getString(cursor.getColumnIndex(COLUMN_DIRECTOR));
    	pelicula.elenco = cursor.getString(cursor.getColumnIndex(COLUMN_ELENCO));
    	pelicula.calificacion = cursor.getString(cursor.getColumnIndex(COLUMN_CALIFICACION));
    	pelicula.cines = cursor.getString(cursor.getColumnIndex(COLUMN_CINES));
    	pelicula.trailer_url = cursor.getString(cursor.getColumnIndex(COLUMN_TRAILER_URL));
    	pelicula.caratula_url = cursor.getString(cursor.getColumnIndex(COLUMN_CARATULA_URL));

		if (cursor.getColumnIndex(COLUMN_PROXIMO_ESTRENO) != -1) {
			pelicula.proximo_estreno = cursor.getString(cursor.getColumnIndex(COLUMN_PROXIMO_ESTRENO)).equals("t") ? 1 : 0;
		}
		pelicula.horario_last_update = cursor.getLong(cursor.getColumnIndex(COLUMN_HORARIO_LAST_UPDATE));
        pelicula.favorita = cursor.getString(cursor.getColumnIndex(COLUMN_FAVORITA)).equals("t");
        pelicula.nueva = cursor.getString(cursor.getColumnIndex(COLUMN_NUEVA)).equals("t");
        pelicula.rate_imdb = cursor.getString(cursor.getColumnIndex(COLUMN_RATE_IMDB));
        pelicula.rate_tomatoes = cursor.getString(cursor.getColumnIndex(COLUMN_RATE_TOMATOES));

		return pelicula;
    }

	/**
	 * A null nombre_like returns every movie whose proximo_estreno is 'f'. Otherwise the value is
	 * wrapped in % for a substring LIKE match, so "sol" matches any name containing "sol".
	 */
	public ArrayList<Pelicula> getTodasPeliculas(String nombre_like)
	{
		Cursor cursor;
		if(nombre_like!=null){
			// substr from position 7 takes the year, (4,2) the month and (1,2) the day, so
			// dd/mm/yyyy becomes yyyy-mm-dd, which date() can order. Under DESC, 't' sorts above
			// 'f', so favorites come first and then the newest releases.
			cursor = database.rawQuery("select *," +
					"(substr(" + COLUMN_FECHA_ESTRENO + ",7)" +
					"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",4,2)" +
					"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",1,2)) as fecha_e" +
					" from peliculas" +
					" where " + COLUMN_NOMBRE + " like ?" +
					" and " + COLUMN_PROXIMO_ESTRENO + "='f' " +
					"order by " + COLUMN_FAVORITA + " DESC,date(fecha_e) DESC", new String[] { "%" + nombre_like + "%" });
		}else{
			cursor = database.rawQuery("select *," +
					"(substr(" + COLUMN_FECHA_ESTRENO + ",7)" +
					"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",4,2)" +
					"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",1,2)) as fecha_e" +
					" from peliculas" +
					" where " + COLUMN_PROXIMO_ESTRENO + "='f' " +
					"order by " + COLUMN_FAVORITA + " DESC,date(fecha_e) DESC", null);
		}
		// getCount is used only to size the list up front; an empty result gives an empty list,
		// not null.
		ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>(cursor.getCount());

		if(cursor.moveToFirst())
		{
			do
			{
				Pelicula pelicula = peliculaFromCursor(cursor);
				peliculas.add(pelicula);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return peliculas;
	}

	/**
	 * Returns current movies shown in any favorite cinema. The inner query finds cinemas with
	 * favorito='t', the middle one finds their cartelera movie ids, and IN keeps each movie once
	 * even when several favorite cinemas show it.
	 */
	public ArrayList<Pelicula> getPeliculasCinesFavoritos()
	{
		Utils.log("acá");
		Cursor cursor = database.rawQuery("select *," +
				"(substr(" + COLUMN_FECHA_ESTRENO + ",7)" +
				"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",4,2)" +
				"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",1,2)) as fecha_e" +
				" from peliculas" +
				" where " + COLUMN_PROXIMO_ESTRENO + "='f' " +
				"and "+ COLUMN_ID + " in (" +
					"select pelicula_id" +
					" from cartelera_cine" +
					" where cine_id in (" +
						"select _id" +
						" from cines" +
						" where favorito='t'" +
					")" +
				")" +
				" order by " + COLUMN_FAVORITA + " DESC,date(fecha_e) DESC", null);

		ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>(cursor.getCount());

		if(cursor.moveToFirst())
		{
			do
			{
				Pelicula pelicula = peliculaFromCursor(cursor);
				peliculas.add(pelicula);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return peliculas;
	}
	
    /**
     * Only the favorita column changes. That column drives the first sort key of every list query,
     * and an id with no row changes nothing.
     */
    public void setFavorita(long id, boolean favorita) {
    	ContentValues cv = new ContentValues(1);
    	
    	if(favorita == true) {
    		cv.put(COLUMN_FAVORITA, "t");
    	} else {
    		cv.put(COLUMN_FAVORITA, "f");
    	}

    	database.update("peliculas", cv, PeliculasDBAdapter.COLUMN_ID + "=?", new String[] {String.valueOf(id)});
    }
    
    public void updateLastHorario(long pelicula_id, Date h_last_update) {
    	ContentValues values = new ContentValues();
    	// Stored as epoch milliseconds in a decimal string, which peliculaFromCursor reads back
    	// with getLong.
    	values.put(COLUMN_HORARIO_LAST_UPDATE, Long.toString(h_last_update.getTime()));
    	database.update("peliculas", values, PeliculasDBAdapter.COLUMN_ID + "=?", new String[] {String.valueOf(pelicula_id)});    	
    }

	/**
	 * Marks success and ends the transaction opened by startBulkInsert, committing every row
	 * inserted since. Each start needs exactly one matching call to this method.
	 */
	public void endBulkInsert() {
    	database.setTransactionSuccessful();
    	database.endTransaction();    	
	}
	
	/**
	 * Clears the nueva flag on rows still marked 't' once esEstreno reports that their release is
	 * at least five whole days in the past.
	 */
	public void checkEstrenos() {
		Cursor cursor = database.rawQuery("select " + COLUMN_ID + "," + COLUMN_FECHA_ESTRENO + "," + COLUMN_NUEVA + " from peliculas where " + COLUMN_NUEVA + "='t'", null);
		
		try {
			if(cursor.moveToFirst()) {
				do {
					String fecha_estreno = cursor.getString(cursor.getColumnIndex(COLUMN_FECHA_ESTRENO));
					String id = cursor.getString(cursor.getColumnIndex(COLUMN_ID));
					if(esEstreno(fecha_estreno) == false) {
						//Ya no es estreno: se desmarca como nueva.
						Cursor cursorUpdate = database.rawQuery("update peliculas set " + COLUMN_NUEVA + "='f' where " + COLUMN_ID + "='" + id + "'", null);
						// rawQuery runs its statement only when the cursor is first moved, so this
						// call is what actually applies the UPDATE.
						cursorUpdate.moveToFirst();
						cursorUpdate.close();
					}
				} while (cursor.moveToNext());
			}		
		} catch (Exception e) {
			// An exception ends the loop; rows already updated keep their new value, and the outer
			// cursor is still closed below.
			e.printStackTrace();
		}
		
		cursor.close();		
	}
	
	public static boolean esEstreno(String fecha_estreno) {
		// Parses dates in dd/MM/yyyy format, giving local midnight of the release day.
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", new Locale("es", "ES"));
		
		Date fecha = null;
		try {
			fecha = formatter.parse(fecha_estreno);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Calendar estreno = Calendar.getInstance();
		estreno.setTime(fecha);
		
		Calendar today = Calendar.getInstance();
		
		// Integer division counts only whole days. For example, 4 days 23 hours gives 4, which is
		// true, while exactly 5 days gives 5, which is false. A future release gives a negative
		// count, which is also true.
		return (((today.getTimeInMillis() - estreno.getTimeInMillis()) / (1000 * 60 * 60 * 24)) < 5);		
	}
	
    public void updateIMDBrate(long pelicula_id, String rate) {
    	ContentValues values = new ContentValues();
    	values.put(COLUMN_RATE_IMDB, rate);
    	database.update("peliculas", values, PeliculasDBAdapter.COLUMN_ID + "=?", new String[] {String.valueOf(pelicula_id)});    	
    }

	/**
	 * Returns every movie with a cartelera row for that cinema, including upcoming releases,
	 * because there is no proximo_estreno filter.
	 */
	public ArrayList<Pelicula> getPeliculasFromCine(int cine_id)
	{
		Utils.log("acá");
Cursor	cursor = database.rawQuery("select *," +
			"(substr(" + COLUMN_FECHA_ESTRENO + ",7)" +
			"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",4,2)" +
			"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",1,2)) as fecha_e" +
			" from peliculas" +
			" where " + COLUMN_ID + " in (" +
			"select pelicula_id" +
			" from cartelera_cine" +
			" where cine_id = \'" + cine_id + "\'" +
			")" +
			" order by " + COLUMN_FAVORITA + " DESC,date(fecha_e) DESC", null);

		ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>(cursor.getCount());

		if(cursor.moveToFirst())
		{
			do
			{
				Pelicula pelicula = peliculaFromCursor(cursor);
				peliculas.add(pelicula);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return peliculas;
	}

	public void updateTomatoesrate(Long pelicula_id, String rate)
	{
		ContentValues values = new ContentValues();
		values.put(COLUMN_RATE_TOMATOES, rate);
		database.update("peliculas", values, PeliculasDBAdapter.COLUMN_ID + "=?", new String[] {String.valueOf(pelicula_id)});
	}

	/**
	 * Returns only upcoming releases ('t'), sorted favorites first and then by ascending date, so
	 * the nearest release comes first.
	 */
	public ArrayList<Pelicula> getPeliculasProximoEstreno()
	{
		Cursor cursor = database.rawQuery("select *," +
				"(substr(" + COLUMN_FECHA_ESTRENO + ",7)" +
				"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",4,2)" +
				"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",1,2)) as fecha_e" +
				" from peliculas" +
				" where " + COLUMN_PROXIMO_ESTRENO + "='t' " +
				"order by " + COLUMN_FAVORITA + " DESC,date(fecha_e) ASC", null);

		ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>(cursor.getCount());

		if(cursor.moveToFirst())
		{
			do
			{
				Pelicula pelicula = peliculaFromCursor(cursor);
				peliculas.add(pelicula);
			} while (cursor.moveToNext());
		}

		cursor.close();
		return peliculas;
	}

	/**
	 * Same as the no-argument overload, but with a substring LIKE on the name.
	 */
	public ArrayList<Pelicula> getPeliculasProximoEstreno(String nombre_like)
	{
		Cursor cursor = database.rawQuery("select *," +
				"(substr(" + COLUMN_FECHA_ESTRENO + ",7)" +
				"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",4,2)" +
				"||'-'||substr(" + COLUMN_FECHA_ESTRENO + ",1,2)) as fecha_e" +
				" from peliculas" +
				" where " + COLUMN_NOMBRE + " like ?" +
				" and " + COLUMN_PROXIMO_ESTRENO + "='t' " +
				"order by " + COLUMN_FAVORITA + " DESC,date(fecha_e) ASC", new String[] { "%" + nombre_like + "%" });

		ArrayList<Pelicula> peliculas = new ArrayList<Pelicula>(cursor.getCount());

		if(cursor.moveToFirst())
		{
			do
			{
				Pelicula pelicula = peliculaFromCursor(cursor);
				peliculas.add(pelicula);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return peliculas;
	}
}
