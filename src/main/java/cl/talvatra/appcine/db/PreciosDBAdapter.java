/*
 * Keeps the precios table, which holds price entries tied to a cine_id, using the same shared
 * database helper; open() must run before any other call. insertPrecio writes one row at a time:
 * existePrecio checks for the id, and the row is then updated or inserted. The bulk path compiles
 * a five-parameter INSERT and opens a transaction, and endBulkInsert commits it.
 */
package cl.talvatra.appcine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cl.talvatra.appcine.model.Precio;

import java.util.ArrayList;

public class PreciosDBAdapter {
	private SQLiteDatabase database;
	private CineAppDatabaseHelper dbHelper;
	
	public static final String COLUMN_ID = "_id";
    public static final String COLUMN_CINE_ID = "cine_id";
    public static final String COLUMN_DESCRIPCION = "descripcion";
    public static final String COLUMN_EXTRA = "extra";
    public static final String COLUMN_PRECIO = "precio";
    
    public PreciosDBAdapter(Context ctx) {
        dbHelper = CineAppDatabaseHelper.getInstance(ctx);
    }
    
    public void open() throws SQLException {
    	database = dbHelper.getWritableDatabase();        
    }

    public void close() {    	
    }
    
    /**
     * Returns the cinema's prices ordered by _id, or an empty list when there are none.
     */
    public ArrayList<Precio> getPreciosByCine(int cine_id) {
    	Cursor cursor = database.query("precios", null, COLUMN_CINE_ID + "=?", new String[] { String.valueOf(cine_id) }, null, null, COLUMN_ID);

    	ArrayList<Precio> precios = new ArrayList<Precio>(cursor.getCount());
    	
    	if(cursor.moveToFirst()) {
    		do {
    			Precio precio = new Precio();
    			precio.cine_id = cursor.getInt(cursor.getColumnIndex(COLUMN_CINE_ID));
    			precio.descripcion = cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPCION));
    			precio.extra = cursor.getString(cursor.getColumnIndex(COLUMN_EXTRA));
    			precio.precio = cursor.getString(cursor.getColumnIndex(COLUMN_PRECIO));
    			precios.add(precio);
    		} while(cursor.moveToNext());
    	}
    	
		cursor.close();
    	
    	return precios;
    }
    
    public void insertPrecio(Precio precio) {
    	ContentValues values = new ContentValues();
    	values.put(COLUMN_ID, precio.id);
    	values.put(COLUMN_CINE_ID, precio.cine_id);
    	values.put(COLUMN_DESCRIPCION, precio.descripcion);
    	values.put(COLUMN_EXTRA, precio.extra);
    	values.put(COLUMN_PRECIO, precio.precio);    	
    	
    	// Acts as an upsert keyed on _id. The same values, id included, go to update when the id
    	// already exists and to insert when it does not.
    	if(existePrecio(precio.id)) {
    		database.update("precios", values, PreciosDBAdapter.COLUMN_ID + "=?", new String[] {String.valueOf(precio.id)});
    	} else {
    		database.insert("precios", null, values);
    	}
    }
    
    private boolean existePrecio(int precio_id) {
    	boolean existe;

    	// Selects a constant, since only the number of matching rows matters.
    	Cursor cursor = database.rawQuery("select 1 from precios where " + COLUMN_ID + "=?", new String[]{ String.valueOf(precio_id) });
        existe = cursor.getCount() > 0;

    	cursor.close();
    	
        return existe;    	
    }

   
    /**
     * The caller binds _id, cine_id, descripcion, extra and precio in that order, then must call
     * endBulkInsert to commit the transaction begun here.
     */
    public SQLiteStatement startBulkInsert() {
    	String sql_insert = "INSERT INTO precios(" + COLUMN_ID + ", " + COLUMN_CINE_ID + ", " + COLUMN_DESCRIPCION + ", " + COLUMN_EXTRA + ", " + COLUMN_PRECIO + ") VALUES (?,?,?,?,?)";    	
    	SQLiteStatement statement = database.compileStatement(sql_insert);
    	database.beginTransaction();
    	return statement;    	    	    	
    }
    
	public void endBulkInsert() {
    	database.setTransactionSuccessful();
    	database.endTransaction();    	
	}
}
