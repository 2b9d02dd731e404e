/*
 * Maps rows of the cines table to Cine objects and writes them back. It uses the shared helper, so
 * open() must be called first. insertCine upserts one cinema: it checks existeCine, then updates
 * or inserts. The bulk path compiles an eight-column insert inside a transaction that
 * endBulkInsert commits. Every list query goes through getCinesWhere, which builds each Cine and
 * sets the favorito flag from "t". getCinesOrderByLocation sorts the full list in memory by
 * distance from a point.
 */
package cl.talvatra.appcine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;

import cl.talvatra.appcine.model.Cine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CineDBAdapter {
	// Database fields
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NOMBRE = "nombre";
	public static final String COLUMN_REGION = "region";
	public static final String COLUMN_DIRECCION = "direccion";
	public static final String COLUMN_COMUNA = "comuna";
	public static final String COLUMN_LAT = "lat";
	public static final String COLUMN_LNG = "lng";
	public static final String COLUMN_TELEFONO = "telefono";
	public static final String COLUMN_FAVORITO = "favorito";

	// Variable to hold the database instance
	private SQLiteDatabase database;
	// Database open/upgrade helper
	private CineAppDatabaseHelper dbHelper;
	
	public CineDBAdapter(Context ctx) {
        dbHelper = CineAppDatabaseHelper.getInstance(ctx);
    }

	public synchronized void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		
	}
	
	public synchronized void close() {
	}
	
	/**
	 * favorito is never written here, so an update keeps the stored flag and a new row gets the
	 * default 'f'. The result means different things by path: the updated row count for an
	 * existing id, otherwise the new row id or -1.
	 */
	public long insertCine (Cine c) {
    	ContentValues v = new ContentValues();
    	v.put(COLUMN_ID, c.id);
    	v.put(COLUMN_REGION, c.region);
    	v.put(COLUMN_COMUNA, c.comuna);
    	v.put(COLUMN_DIRECCION, c.direccion);
    	v.put(COLUMN_LAT, c.lat);
    	v.put(COLUMN_LNG, c.lng);
    	v.put(COLUMN_NOMBRE, c.nombre);
    	v.put(COLUMN_TELEFONO, c.telefono);
    	// The existence check and the write are separate statements.
    	if (existeCine(c.id)) {
    		return database.update(CineAppDatabaseHelper.TABLE_CINES, v, COLUMN_ID + "=?", new String[]{ String.valueOf(c.id) } );
    	}
    	return database.insert(CineAppDatabaseHelper.TABLE_CINES, null, v);
    }
	
	/**
	 * Bind order is 1 id, 2 region, 3 comuna, 4 direccion, 5 lat, 6 lng, 7 nombre, 8 telefono,
	 * which is not the table's column order. This is a plain INSERT, so executing it for an _id
	 * already stored fails on the primary key.
	 */
	public SQLiteStatement startBulkInsert() {
        String sql_insert = "INSERT INTO " + CineAppDatabaseHelper.TABLE_CINES + "(" + COLUMN_ID + ", " + COLUMN_REGION + ", " + COLUMN_COMUNA + ", " 
				+ COLUMN_DIRECCION + ", " + COLUMN_LAT + ", " + COLUMN_LNG + ", " + COLUMN_NOMBRE + ", " + COLUMN_TELEFONO
				+ ") VALUES (?,?,?,?,?,?,?,?)";
        SQLiteStatement statement =	database.compileStatement(sql_insert);
        database.beginTransaction();
        
        return statement;
    }
	
	/**
	 * "select 1" only fetches a marker per matching row, and the row count answers the question.
	 */
	private boolean existeCine (int cine_id) {
        Cursor cursor = database.rawQuery("select 1 from " + CineAppDatabaseHelper.TABLE_CINES + " where " 
    										+ CineDBAdapter.COLUMN_ID + "=?", 
    										new String[]{ String.valueOf(cine_id) });
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
	
	public ArrayList<Cine> getCinesFavoritos() {
		String where = COLUMN_FAVORITO + "=?";
		String[] whereArgs = new String[]{"t"};
		
		return getCinesWhere(where, whereArgs);
	}
	
	public ArrayList<Cine> getCinesByRegion(int region) {
		return getCinesByRegion(region, null);
	}
	
	/**
	 * With null text only the region is matched. Otherwise the text is wrapped in %, for example
	 * region 13 and "Plaza" give args {"13", "%Plaza%", "%Plaza%"}, and it matches the name or the
	 * address. SQLite LIKE ignores ASCII case by default, and % or _ inside text act as wildcards.
	 */
	public ArrayList<Cine> getCinesByRegion(int region, String text) {
		String where = null;
		String[] whereArgs = null;
		if (text == null) {
			where = COLUMN_REGION + "=?";
			whereArgs = new String[]{String.valueOf(region) };
		} else {
			// Search text matches name or address
			where = CineDBAdapter.COLUMN_REGION + "=? and (" + 
					CineDBAdapter.COLUMN_NOMBRE + " like ? or " +
					CineDBAdapter.COLUMN_DIRECCION + " like ?)";
			whereArgs = new String[]{String.valueOf(region), "%" + text + "%", "%" + text + "%"};
		}
		
		return getCinesWhere(where, whereArgs);
	}
	
	public ArrayList<Cine> getCines() {
		// Passes no filter, so every cinema is returned.
		return getCinesWhere(null, null);
	}
	
	/**
	 * A null where returns all rows. An empty result returns an empty list.
	 */
	public ArrayList<Cine> getCinesWhere(String where, String[] whereArgs) {
		Cursor c = database.query(CineAppDatabaseHelper.TABLE_CINES, null, where, whereArgs, null, null, null);
        ArrayList<Cine> cines = new ArrayList<Cine>(c.getCount());

        if (c.moveToFirst()) {
            do { 
            	Cine cine = new Cine();
                cine.id = c.getInt(c.getColumnIndex(COLUMN_ID));
                cine.nombre = c.getString(c.getColumnIndex(COLUMN_NOMBRE));
    			cine.region = c.getInt(c.getColumnIndex(COLUMN_REGION));
    			cine.comuna = c.getString(c.getColumnIndex(COLUMN_COMUNA));
    			cine.direccion = c.getString(c.getColumnIndex(COLUMN_DIRECCION));
    			cine.lat = c.getDouble(c.getColumnIndex(COLUMN_LAT));
    			cine.lng = c.getDouble(c.getColumnIndex(COLUMN_LNG));
    			cine.nombre = c.getString(c.getColumnIndex(COLUMN_NOMBRE));
    			cine.telefono = c.getString(c.getColumnIndex(COLUMN_TELEFONO));
    			// Only the exact string "t" counts as a favourite. Any other value gives false.
    			if (c.getString(c.getColumnIndex(COLUMN_FAVORITO)).equals("t")) {
    				cine.favorito = true;
    			} else {
    				cine.favorito = false;
    			}
                cines.add(cine);

            } while (c.moveToNext());
        }
        c.close();
        return cines;
	}
	
	/**
	 * Returns null when no row has this id. The id is copied from the argument, not read from the
	 * cursor.
	 */
	public Cine getCineByID (int cine_id) {
		Cursor c = database.query(CineAppDatabaseHelper.TABLE_CINES, null, COLUMN_ID + "=?", new String[]{String.valueOf(cine_id)}, 
																		null, null, null);
		Cine cine = null;
        
        if (c.moveToFirst()) {
            cine = new Cine();
            cine.id = cine_id;
			cine.region = c.getInt(c.getColumnIndex(COLUMN_REGION));
			cine.comuna = c.getString(c.getColumnIndex(COLUMN_COMUNA));
			cine.direccion = c.getString(c.getColumnIndex(COLUMN_DIRECCION));
			cine.lat = c.getDouble(c.getColumnIndex(COLUMN_LAT));
			cine.lng = c.getDouble(c.getColumnIndex(COLUMN_LNG));
			cine.nombre = c.getString(c.getColumnIndex(COLUMN_NOMBRE));
			cine.telefono = c.getString(c.getColumnIndex(COLUMN_TELEFONO));
			if (c.getString(c.getColumnIndex(COLUMN_FAVORITO)).equals("t")) {
				cine.favorito = true;
			} else {
				cine.favorito = false;
			}
        }
        c.close();
        return cine;
	}
	
	/**
	 * Updates only an existing row. An unknown id changes nothing and inserts nothing.
	 */
	public void setFavorito(Integer cine_id, boolean favorito) {
		ContentValues cv = new ContentValues(1);
		if (favorito) {
			cv.put(CineDBAdapter.COLUMN_FAVORITO, "t");
		} else {
			cv.put(CineDBAdapter.COLUMN_FAVORITO, "f");
		}
	    database.update(CineAppDatabaseHelper.TABLE_CINES, cv, CineDBAdapter.COLUMN_ID + "=?", new String[]{String.valueOf(cine_id)});
	}
	
	public boolean existenCinesFavoritos() {
        // limit 1 stops at the first favourite, so the count is 0 or 1.
        Cursor cursor = database.rawQuery("select 1 from " + CineAppDatabaseHelper.TABLE_CINES + " where " 
    										+ CineDBAdapter.COLUMN_FAVORITO + "=? limit 1", 
    										new String[]{ "t" });
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }
	
	public void endBulkInsert() {
		database.setTransactionSuccessful();
        database.endTransaction();
	}
	
	/**
	 * lat and lng are unboxed when distances are computed, so both must be non-null.
	 */
	public ArrayList<Cine> getCinesOrderByLocation(Double lat, Double lng) {
		ArrayList<Cine> cines = getCines(); 
		Collections.sort(cines, new DistanceComparator(lat, lng));
		return cines;
	}
	
	/**
	 * Sorts cinemas nearest first from the given point. Distances are computed again on every
	 * comparison.
	 */
	private class DistanceComparator implements Comparator<Cine> {
		
		private Double lat;
		private Double lng;
		
		public DistanceComparator(Double lat, Double lng) {
			this.lat = lat;
			this.lng = lng;
		}
		
        @Override
        public int compare(Cine cine1, Cine cine2) {
        	float[] dist = new float[2];
        	float[] dist2 = new float[2];
        	
        	// distanceBetween writes the distance in meters to index 0 and the initial bearing to
        	// index 1, so each array needs at least two slots. Only index 0 is compared.
        	Location.distanceBetween(lat, lng, cine1.lat, cine1.lng, dist);
        	Location.distanceBetween(lat, lng, cine2.lat, cine2.lng, dist2);
        	return Float.compare(dist[0], dist2[0]);
        }
    }

}
