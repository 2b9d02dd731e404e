/*
 * Stores and reads the rows that link a cinema id to a film id, with an optional URL text, in the
 * cartelera_cine table. Each adapter gets the one shared helper from
 * CineAppDatabaseHelper.getInstance, and open() must run before any other method, since database
 * stays null until then. close() is empty, so the shared connection stays open. For bulk loads,
 * startBulkInsert compiles a two-parameter insert and begins a transaction, the caller binds and
 * executes it once per row, and endBulkInsert commits.
 */
package cl.talvatra.appcine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cl.talvatra.appcine.model.CarteleraCine;

import java.util.ArrayList;

public class CarteleraCineDBAdapter {
	
	public static final String COLUMN_CINE_ID = "cine_id";
	public static final String COLUMN_PELICULA_ID = "pelicula_id";
	public static final String COLUMN_PELICULA_URL = "pelicula_url";

	// Variable to hold the database instance
	private SQLiteDatabase database;
	// Database open/upgrade helper
	private CineAppDatabaseHelper dbHelper;
	
	public CarteleraCineDBAdapter(Context ctx) {
        dbHelper = CineAppDatabaseHelper.getInstance(ctx);
    }

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		
	}
	
	public void close() {
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails. pelicula_url is not set, so it stays
	 * NULL.
	 */
	public long insertCarteleraCinePelicula(int cine_id, int pelicula_id) {
    	ContentValues v = new ContentValues();
    	v.put(COLUMN_CINE_ID, cine_id);
    	v.put(COLUMN_PELICULA_ID, pelicula_id);
    	return database.insert(CineAppDatabaseHelper.TABLE_CARTELERA_CINE , null, v);
    }
	
	/**
	 * Bind index 1 is cine_id and 2 is pelicula_id. The URL column is not part of this statement.
	 * The transaction belongs to the calling thread, so endBulkInsert must run on that same
	 * thread.
	 */
	public SQLiteStatement startBulkInsert() {
        String sql_insert = "INSERT INTO " + CineAppDatabaseHelper.TABLE_CARTELERA_CINE + "(" + COLUMN_CINE_ID + ", " + COLUMN_PELICULA_ID 
        		+ ") VALUES (?,?)";
        SQLiteStatement statement =	database.compileStatement(sql_insert);
        database.beginTransaction();
        
        return statement;
    }
	
	/**
	 * Calling this with no transaction open makes setTransactionSuccessful throw
	 * IllegalStateException.
	 */
	public void endBulkInsert() {
		database.setTransactionSuccessful();
        database.endTransaction();
	}
	
	/**
	 * Returns how many rows were deleted. The id is bound as text, for example 42 becomes "42",
	 * and SQLite converts it to match the integer column.
	 */
	public int removeAllCarteleraByPeliculaID(long peli_id) {
		return database.delete(CineAppDatabaseHelper.TABLE_CARTELERA_CINE, COLUMN_PELICULA_ID + "=?" , new String[]{ String.valueOf(peli_id) });
	}
	
	/**
	 * Unlike the int overload, this one also stores the URL and ignores the insert result.
	 */
	public void insertCarteleraCinePelicula(CarteleraCine carteleraCine) {
    	ContentValues v = new ContentValues();
    	v.put(COLUMN_CINE_ID, carteleraCine.cine_id);
    	v.put(COLUMN_PELICULA_ID, carteleraCine.pelicula_id);
    	v.put(COLUMN_PELICULA_URL, carteleraCine.pelicula_url);
    	database.insert(CineAppDatabaseHelper.TABLE_CARTELERA_CINE , null, v);
    }
	
	public ArrayList<CarteleraCine> getCartelerasByPelicula(long pelicula_id) {
        Cursor c = database.query(CineAppDatabaseHelper.TABLE_CARTELERA_CINE, null, COLUMN_PELICULA_ID + "=?", 
        		new String [] { String.valueOf(pelicula_id) }, null, null, null);
        ArrayList<CarteleraCine> carteleraCines = new ArrayList<CarteleraCine>(c.getCount());
        
        // An empty result skips the loop and returns an empty list, never null.
        if (c.moveToFirst()) {
            do {
                CarteleraCine cc = new CarteleraCine();
                cc.cine_id = c.getInt(c.getColumnIndex(COLUMN_CINE_ID));
                cc.pelicula_id = c.getInt(c.getColumnIndex(COLUMN_PELICULA_ID));
                cc.pelicula_url = c.getString(c.getColumnIndex(COLUMN_PELICULA_URL));
                carteleraCines.add(cc);
            } while (c.moveToNext());
        }
        c.close();
        return carteleraCines;
	}

}
