/*
 * Reads and writes showtime rows in the horarios table through the shared helper, so open() must
 * be called first. getHorarios and getHorariosFecha match a cinema and a film plus either a day
 * number or a date string, can narrow the result to a list of schedule types, and return rows
 * sorted by hora. Only hora and tipo_horario are filled in the returned Horario objects.
 * startBulkInsert begins a transaction, and endBulkInsert (commit) or cancelBulkInsert (rollback)
 * must end it. removeAllHorariosByPeliculaID clears one film's showtimes.
 */
package cl.talvatra.appcine.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import cl.talvatra.appcine.model.Horario;

import java.util.ArrayList;

public class HorariosDBAdapter {
	
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_CINE_ID = "cine_id";
	public static final String COLUMN_PELICULA_ID = "pelicula_id";
	public static final String COLUMN_DIA = "dia";
	public static final String COLUMN_FECHA = "fecha";
	public static final String COLUMN_HORA = "hora";
	public static final String COLUMN_TIPO_HORARIO = "tipo_horario";

	// Variable to hold the database instance
	private SQLiteDatabase database;
	// Database open/upgrade helper
	private CineAppDatabaseHelper dbHelper;
	
	public HorariosDBAdapter(Context ctx) {
        dbHelper = CineAppDatabaseHelper.getInstance(ctx);
    }

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
		
	}
	
	public void close() {
	}
	
	/**
	 * tiposHorarios must be non-null, and an empty list means no type filter. The types are joined
	 * into the SQL text, for example [1, 3] gives "tipo_horario in (1,3)", while the other three
	 * values stay bound parameters.
	 */
	public ArrayList<Horario> getHorarios(long cine_id, long pelicula_id, int dia, ArrayList<Integer> tiposHorarios) {
		String where = COLUMN_CINE_ID + "=? and " + COLUMN_PELICULA_ID + "=? and " + COLUMN_DIA + "=?";
		String []whereArgs = {String.valueOf(cine_id), String.valueOf(pelicula_id), String.valueOf(dia)};
		
		if (tiposHorarios.size() > 0) {
			String temp = TextUtils.join(",", tiposHorarios);
			where = COLUMN_CINE_ID + "=? and " + COLUMN_PELICULA_ID + "=? and " + COLUMN_DIA 
					+ "=? and " + COLUMN_TIPO_HORARIO + " in (" + temp + ") ";
		}
		// Only hora and tipo_horario are selected, so the other Horario fields keep their
		// defaults. Rows are sorted by hora.
		Cursor c = database.query(CineAppDatabaseHelper.TABLE_HORARIOS, new String [] {COLUMN_HORA, COLUMN_TIPO_HORARIO}, where, 
				whereArgs, null, null, COLUMN_HORA);
		ArrayList<Horario> horarios = new ArrayList<Horario>(c.getCount());
		
		if (c.moveToFirst()) {
            do { 
            	Horario h = new Horario();
            	// hora is read as a string even though the column is declared double.
            	h.hora = c.getString(c.getColumnIndex(COLUMN_HORA));
            	h.tipo_horario = c.getInt(c.getColumnIndex(COLUMN_TIPO_HORARIO));
                horarios.add(h);

            } while (c.moveToNext());
        }
        c.close();
        return horarios;
	}
	
	/**
	 * Same as getHorarios, but matches fecha exactly as the given string instead of the day
	 * number.
	 */
	public ArrayList<Horario> getHorariosFecha(long cine_id, long pelicula_id, String fecha, ArrayList<Integer> tiposHorarios) {
		String where = COLUMN_CINE_ID + "=? and " + COLUMN_PELICULA_ID + "=? and " + COLUMN_FECHA + "=?";
		String []whereArgs = {String.valueOf(cine_id), String.valueOf(pelicula_id), fecha};
		 
		if (tiposHorarios.size() > 0) {
			String temp = TextUtils.join(",", tiposHorarios);
			where = COLUMN_CINE_ID + "=? and " + COLUMN_PELICULA_ID + "=? and " + COLUMN_FECHA 
					+ "=? and " + COLUMN_TIPO_HORARIO + " in (" + temp + ") ";
		}
		Cursor c = database.query(CineAppDatabaseHelper.TABLE_HORARIOS, new String [] {COLUMN_HORA, COLUMN_TIPO_HORARIO}, where, 
				whereArgs, null, null, COLUMN_HORA);
		ArrayList<Horario> horarios = new ArrayList<Horario>(c.getCount());
		
		if (c.moveToFirst()) {
            do { 
            	Horario h = new Horario();
            	h.hora = c.getString(c.getColumnIndex(COLUMN_HORA));
            	h.tipo_horario = c.getInt(c.getColumnIndex(COLUMN_TIPO_HORARIO));
                horarios.add(h);

            } while (c.moveToNext());
        }
        c.close();
        return horarios;
	}
	
	/**
	 * Returns the new row id, or -1 if the insert fails.
	 */
	public long insertHorario(Horario h) {
    	ContentValues v = new ContentValues();
    	v.put(COLUMN_CINE_ID, h.cine_id);
    	v.put(COLUMN_DIA, h.dia);
    	v.put(COLUMN_FECHA, h.fecha);
    	v.put(COLUMN_HORA, h.hora);
    	v.put(COLUMN_PELICULA_ID, h.pelicula_id);
    	v.put(COLUMN_TIPO_HORARIO, h.tipo_horario);
    	return database.insert(CineAppDatabaseHelper.TABLE_HORARIOS , null, v);
    }
	
	/**
	 * Returns how many showtime rows were removed for that film.
	 */
	public int removeAllHorariosByPeliculaID(long peli_id) {
		return database.delete(CineAppDatabaseHelper.TABLE_HORARIOS, COLUMN_PELICULA_ID + "=?" , new String[]{ String.valueOf(peli_id) });
	}
	
	/**
	 * Bind order is 1 cine_id, 2 dia, 3 hora, 4 fecha, 5 pelicula_id, 6 tipo_horario. The
	 * transaction must be ended by endBulkInsert or cancelBulkInsert on this thread.
	 */
	public SQLiteStatement startBulkInsert() {
        String sql_insert = "INSERT INTO " + CineAppDatabaseHelper.TABLE_HORARIOS + "(" + COLUMN_CINE_ID + ", " + COLUMN_DIA + ", " + COLUMN_HORA 
    			+ ", " + COLUMN_FECHA + ", " + COLUMN_PELICULA_ID + ", " + COLUMN_TIPO_HORARIO + ") VALUES (?,?,?,?,?,?)";
        SQLiteStatement statement =	database.compileStatement(sql_insert);
        database.beginTransaction();
        
        return statement;
    }
	
	/**
	 * Marks the transaction successful and then ends it, so every row executed since
	 * startBulkInsert is committed together.
	 */
	public void endBulkInsert() {
		database.setTransactionSuccessful();
        database.endTransaction();
	}

	/**
	 * Ends the transaction opened by startBulkInsert without committing it, on the same thread.
	 */
	public void cancelBulkInsert() {
		// Because setTransactionSuccessful is skipped, every row executed since startBulkInsert is
		// rolled back.
		database.endTransaction();
	}

}
