/*
 * Opens the SQLite file ranking.db, which holds the single ranking table shindan_12. Any version
 * change drops that table and recreates it empty, discarding stored rankings. init_db opens and
 * closes the database once, which runs creation or upgrade ahead of time. getdb returns an open
 * writable handle that the caller must close.
 */
package unbalance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RankingDBHelper extends SQLiteOpenHelper {

    static final String DB = "ranking.db";
    /**
     * Raising this number makes the next open run onUpgrade, which wipes the table.
     */
    static final int DB_VERSION = 8;
    
    //     TABLE CREATE
    static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS shindan_12 (filename TEXT primary key, name TEXT, "
        + "score INTEGER, type TEXT, savetime TEXT, flag INTEGER, rank INTEGER);";
    
    //     TABLE DROP
    static final String DROP_TABLE = "drop table shindan_12;";

    public RankingDBHelper(Context context) {
        super(context, DB, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Lib.TRACE("Create DB");
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int version_old, int version_new) {
        Lib.TRACE("Delete DB");
        db.execSQL(DROP_TABLE);
        
        onCreate(db);
    }
    
    static public void init_db(Context context){
    	RankingDBHelper dbHelper = new RankingDBHelper(context);
    	// getWritableDatabase is what triggers onCreate or onUpgrade when needed.
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	db.close();
    }
    
    static public SQLiteDatabase getdb(Context context){
    	RankingDBHelper dbHelper = new RankingDBHelper(context);
    	SQLiteDatabase db = dbHelper.getWritableDatabase();
    	
    	// Each call builds a new helper and leaves the returned handle open.
    	return db;
    }
}
