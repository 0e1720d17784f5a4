/*
 * Opens the app's SQLite database through SQLiteOpenHelper and defines its tables, with TEXT
 * columns throughout. getInstance hands out one shared helper built on the application context.
 * onCreate creates every table. onUpgrade, which SQLiteOpenHelper runs when the stored version is
 * lower than DATABASE_VERSION, drops five tables and then re-runs onCreate. Tables declared with
 * UNIQUE (id) ON CONFLICT REPLACE replace an existing row that has the same id instead of failing
 * the insert.
 */
package com.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseAdapter extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade the next time an older database is
     * opened.
     */
    public static final int DATABASE_VERSION = 3;
    public static final String DATABASE_NAME = "mynba";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * order is backquoted because it is an SQL keyword.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS branches (id TEXT,name TEXT,code TEXT,`order` TEXT )";
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS branches";

    private static final String CONTACT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS contacts (name TEXT,full_name TEXT,email TEXT,telephone TEXT,title TEXT,organization TEXT )";

    private static final String CONTACT_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS contacts";

    private static final String NBA_DAILY_CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS nba_daily (title TEXT,url TEXT )";

    private static final String SESSIONS_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS sessions (id TEXT,can_register TEXT,scheduled TEXT,description TEXT,title TEXT,venue TEXT,start_time TEXT,start_date TEXT,end_start TEXT, UNIQUE (id) ON CONFLICT REPLACE  )";
    private static final String SESSION_SPEAKER_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS session_speakers (session_id TEXT,speaker_id TEXT )";

    private static final String SPEAKERS_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS speakers (id TEXT,name TEXT,photo TEXT,bio TEXT,organisation TEXT,email TEXT,suffix TEXT, UNIQUE (id) ON CONFLICT REPLACE  )";

    private static final String PAPERS_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS papers (id TEXT,title TEXT,paperUrl TEXT,speakers TEXT, UNIQUE (id) ON CONFLICT REPLACE  )";

    private static final String NOTIF_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS notif (date TEXT,message TEXT )";

    private static final String SESSIONS_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS sessions";
    private static final String SPEAKERS_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS speakers";
    private static final String PAPERS_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS papers";

    private static DatabaseAdapter sInstance;

    /**
     * Public, so callers can also build separate helpers outside getInstance.
     */
    public DatabaseAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that threads racing on first use share one instance; the application context
     * keeps the helper from holding on to an activity.
     */
    public static synchronized DatabaseAdapter getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseAdapter(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(CONTACT_CREATE_TABLE);
        db.execSQL(NBA_DAILY_CREATE_TABLE);
        db.execSQL(SESSIONS_CREATE_TABLE);
        db.execSQL(SPEAKERS_CREATE_TABLE);
        db.execSQL(PAPERS_CREATE_TABLE);
        db.execSQL(NOTIF_CREATE_TABLE);
        db.execSQL(SESSION_SPEAKER_CREATE_TABLE);
        Log.d("DB Create", "Tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only these five tables are dropped. branches, contacts and session_speakers keep their
        // rows, because onCreate's IF NOT EXISTS skips tables that already exist.
        db.execSQL("Drop table sessions");
        db.execSQL("Drop table speakers");
        db.execSQL("Drop table papers");

        db.execSQL("Drop table notif");
        db.execSQL("Drop table nba_daily");
        onCreate(db);
    }

    @Override
    public synchronized void close() {

        super.close();

    }
}
