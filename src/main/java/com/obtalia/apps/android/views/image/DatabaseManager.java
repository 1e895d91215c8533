/*
 * Holds one shared SQLite connection and passes raw SQL queries and statements to it. The database
 * file is deleted and reopened when the singleton is first built, so it starts empty.
 */
package com.obtalia.apps.android.views.image;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class DatabaseManager {
	
	private SQLiteDatabase database;
	static DatabaseManager instance;

    private DatabaseManager(Context context) {
        instance = this;
     
        // the database is recreated from scratch on every start
        File dbFile = context.getDatabasePath("db_mmm.db");
        if (dbFile.exists()){
        	dbFile.delete() ;
        }
        
        database = context.openOrCreateDatabase("db_mmm.db", Context.MODE_PRIVATE, null);
    }

    /**
     * Builds the singleton on the first call; later calls return that instance and ignore their
     * context.
     */
    public static DatabaseManager getInstance(Context context) {

        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }
    
    public Cursor query(String sql, String[]args){
    	return database.rawQuery(sql, args) ;
    }
    
    public void execute(String sql){
    	database.execSQL(sql) ;
    }
    
    /**
     * The arguments are bound to the statement's placeholders in order.
     */
    public void executeWithArgs(String sql, Object[]args){
    	database.execSQL(sql, args) ;
    }
 
}
