/*
 * Creates and migrates the app's SQLite schema of five tables and hands out one shared helper for
 * every adapter. A fresh install runs only onCreate, which builds the version 8 schema directly.
 * An existing file runs onUpgrade, which applies each version step above oldVersion in order. The
 * cines, horarios and cartelera_cine columns come from the adapters' constants, so the schema and
 * the queries use the same names. The peliculas and precios columns are written out as literals
 * here.
 */
package cl.talvatra.appcine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class CineAppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "appcine.db";
    /**
     * Raising this needs a matching step in onUpgrade and the same change in the CREATE strings,
     * because fresh installs never run onUpgrade.
     */
    private static final int DATABASE_VERSION = 8;

    // Table names
    public static final String TABLE_PELICULAS = "peliculas";
    public static final String TABLE_CINES = "cines";
    public static final String TABLE_HORARIOS = "horarios";
    public static final String TABLE_PRECIOS = "precios";

    public static final String TABLE_CARTELERA_CINE = "cartelera_cine";

    // Database creation SQL statement
    private static final String CREATE_TABLE_PELICULAS = "create table " + TABLE_PELICULAS
    		+ " (_id integer primary key,"
    		+ "nombre text,"
    		+ "duracion text,"
    		+ "sinopsis text,"
    		+ "nombre_original text,"
    		+ "genero text,"
    		+ "fecha_estreno text,"
    		+ "pais text,"
    		+ "director text,"
    		+ "elenco text,"
    		+ "calificacion text,"
    		+ "trailer_url text,"
    		+ "caratula_url text,"
    		+ "activa integer default 1,"
    		+ "nueva text default 't',"
    		+ "proximo_estreno text default 'f',"
    		+ "chilena text,"
    		+ "favorita text default 'f',"
    		+ "cines text,"
    		+ "rate_imdb text,"
    		+ "rate_tomatoes text,"
    		+ "horario_last_update long"
    		+ ");";

    /**
     * favorito is text with default 'f'. CineDBAdapter treats only "t" as true.
     */
    private static final String CREATE_TABLE_CINES = "create table " + TABLE_CINES
    		+ " (_id integer primary key,"
    		+ CineDBAdapter.COLUMN_NOMBRE + " text,"
    		+ CineDBAdapter.COLUMN_REGION + " integer,"
    		+ CineDBAdapter.COLUMN_DIRECCION + " text,"
    		+ CineDBAdapter.COLUMN_COMUNA + " text,"
    		+ CineDBAdapter.COLUMN_LAT + " double,"
    		+ CineDBAdapter.COLUMN_LNG + " double,"
    		+ CineDBAdapter.COLUMN_TELEFONO + " text,"
    		+ CineDBAdapter.COLUMN_FAVORITO + " text default 'f'"
    		+ ");";
    
    /**
     * cine_id and pelicula_id are text columns here, and hora is declared double.
     */
    private static final String CREATE_TABLE_HORARIOS = "create table " + TABLE_HORARIOS
    		+ " (_id integer primary key,"
    		+ HorariosDBAdapter.COLUMN_CINE_ID + " text,"
    		+ HorariosDBAdapter.COLUMN_PELICULA_ID + " text,"
    		+ HorariosDBAdapter.COLUMN_DIA + " text,"
    		+ HorariosDBAdapter.COLUMN_FECHA + " text,"
    		+ HorariosDBAdapter.COLUMN_HORA + " double,"
    		+ HorariosDBAdapter.COLUMN_TIPO_HORARIO + " integer"
    		+ ");";
    
    private static final String CREATE_TABLE_PRECIOS = "create table " + TABLE_PRECIOS
    		+ " (_id integer primary key,"
    		+ "cine_id text,"
    		+ "descripcion text,"
    		+ "extra text,"
    		+ "precio text"
    		+ ");";
    
    /**
     * There is no primary key, so nothing here prevents duplicate cinema and film pairs.
     */
    private static final String CREATE_TABLE_CARTELERA_CINE = "create table " + TABLE_CARTELERA_CINE
    		+ " (" + CarteleraCineDBAdapter.COLUMN_CINE_ID + " integer," 
    		+ CarteleraCineDBAdapter.COLUMN_PELICULA_ID + " integer,"
    		+ CarteleraCineDBAdapter.COLUMN_PELICULA_URL + " text"
    		+ ");";
    
    /**
     * Shared by every adapter, so they all use the same SQLiteDatabase.
     */
    private static CineAppDatabaseHelper sInstance;

    /**
     * Created on the first call from the application context, so the helper never holds on to a
     * shorter-lived Activity context.
     */
    public static CineAppDatabaseHelper getInstance (Context ctx) {
        if (sInstance == null) {
            sInstance = new CineAppDatabaseHelper(ctx.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Calling this directly makes a helper separate from sInstance.
     */
    public CineAppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    

    /**
     * Runs only when the database file does not exist yet. The tables have no foreign keys, so the
     * order of the statements does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_PELICULAS);
        database.execSQL(CREATE_TABLE_CINES);
        database.execSQL(CREATE_TABLE_HORARIOS);
        database.execSQL(CREATE_TABLE_PRECIOS);
        database.execSQL(CREATE_TABLE_CARTELERA_CINE);
    }

    /**
     * Each test compares against oldVersion, so the steps add up. For example, a version 5
     * database runs the <6, <7 and <8 blocks in that order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	if (oldVersion < 2) {
    		 db.execSQL("alter table " + TABLE_PELICULAS + " add column horario_last_update long");
    	}
    	if (oldVersion < 3) {
    		// Uses the current CREATE string, so upgraded databases also get pelicula_url.
    		db.execSQL(CREATE_TABLE_CARTELERA_CINE);
    	}
    	if (oldVersion < 4) {
    		db.execSQL("alter table " + TABLE_PELICULAS + " add column nueva text default 't'");
   		 	db.execSQL("alter table " + TABLE_PELICULAS + " add column chilena text");
    	}
    	if (oldVersion < 5) {
    		 db.execSQL("alter table " + TABLE_PELICULAS + " add column rate_imdb text");
    	}
    	if (oldVersion < 6) {
   		 	db.execSQL("alter table " + TABLE_PELICULAS + " add column rate_tomatoes text");
    	}
    	if (oldVersion < 7) {
       		db.execSQL("alter table " + TABLE_PELICULAS + " add column proximo_estreno text default 'f'");
   	    }
    	// Besides adding the cines column, this deletes every peliculas row, so film data has to
    	// be loaded again. The other tables keep their rows.
    	if (oldVersion < 8) {
       		db.execSQL("alter table " + TABLE_PELICULAS + " add column cines text ");
       		db.execSQL("delete from " + TABLE_PELICULAS);
   	    }
    }
  
    /**
     * Only checks whether the file exists at getDatabasePath. It does not open or create the
     * database.
     */
    public static boolean existDataBase(Context ctx) {
    	File database = ctx.getDatabasePath(DATABASE_NAME);
    	return database.exists();
    }

}
