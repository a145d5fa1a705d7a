/*
 * Exposes six SQLite tables in one database file through a single content authority, and routes
 * each request to a table by the URI's path. A static UriMatcher turns the path into an int code,
 * and each method switches on that code to pick the table name. Unmatched paths throw
 * IllegalArgumentException, except in insert, which returns null. onCreate must run first to build
 * the shared static DBHelper that the four data methods read. Writes notify observers of the
 * request URI after the database call, and query fills an SQLiteQueryBuilder with the table and,
 * when the caller gives no projection, a column map.
 */
package com.elnotor.dovealarm.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DoveAlarmContentProvider extends ContentProvider {

	/**
	 * File name under which SQLiteOpenHelper creates the database in the app's database directory.
	 */
	private static final String DATABASE_NAME = "DoveAlarm.db";
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade, not onCreate, on an
     * existing database, and onUpgrade here leaves the schema untouched, so tables added to
     * onCreate would appear only in newly created files.
     */
    private static final int DATABASE_VERSION = 1;
    
    /**
     * The content URIs of AlarmData, HairCareTipaData and HairExpertIntro are built from this
     * string, so it has to match the authority the provider is registered under for those URIs to
     * reach it.
     */
    public static final String AUTHORITY = "com.elnotor.dovealarm.data.DoveAlarmContentProvider";  
    /**
     * Each table name doubles as the URI path segment the matcher recognises, so renaming one
     * changes both the SQL table and the public URI.
     */
    public static final String ALARMS_TABLE_NAME = "alarmdata";
    public static final String PRODUCTS_TABLE_NAME = "productsdata";
    public static final String HAIREXPERTS_TABLE_NAME = "hairexpertsdata";
    public static final String INTRO_TABLE_NAME = "hairexpertintro";
    public static final String CATEGORIES_TABLE_NAME = "productcategoriesdata";
    public static final String TIPS_TABLE_NAME = "haircaretipsdata";
    
        
    /**
     * Static, so every provider instance in the process shares it, and each run of onCreate
     * replaces it.
     */
    private static DBHelper mOpenHelper;
    
	/**
	 * Maps a URI to one of the codes below, or to UriMatcher.NO_MATCH (-1) when nothing fits. That
	 * value reaches the default branch of each switch, or skips past the switch in insert.
	 */
	private static final UriMatcher sUriMatcher;
    
    /**
     * Codes returned by sUriMatcher. They must stay distinct and differ from NO_MATCH, because
     * every method's switch keys on them.
     */
    private static final int ALARM_DATA = 1,
    						 PRODUCTS_DATA = 2,
    						 HAIREXPERTS_DATA = 3,
    						 INTRO_DATA = 4,
			 				 CATEGORIES_DATA = 5,
			 				 TIPS_DATA = 6;
    /**
     * Identity maps, with each column name mapped to itself. query uses them as the default column
     * list when the caller passes a null projection.
     */
    private static HashMap<String, String> alarmsProjectionMap;
    /**
     * These serve the other five tables. Their keys must match the column names created in
     * DBHelper.onCreate, or a default query would select columns that do not exist and fail.
     */
    private static HashMap<String, String> productsProjectionMap,hairexpertsProjectionMap,categoriesProjectionMap,tipsProjectionMap,introhairexpertsProjectionMap;
    
    static {
        // NO_MATCH is the code returned for the root URI and for any path without a registered
        // pattern.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Patterns are plain table names with no # wildcard, so only the whole-table form of each
        // URI is accepted.
        sUriMatcher.addURI(AUTHORITY, ALARMS_TABLE_NAME, ALARM_DATA);
        sUriMatcher.addURI(AUTHORITY, PRODUCTS_TABLE_NAME, PRODUCTS_DATA);
        sUriMatcher.addURI(AUTHORITY, HAIREXPERTS_TABLE_NAME, HAIREXPERTS_DATA);
        sUriMatcher.addURI(AUTHORITY, INTRO_TABLE_NAME, INTRO_DATA);
        sUriMatcher.addURI(AUTHORITY, CATEGORIES_TABLE_NAME, CATEGORIES_DATA);
        sUriMatcher.addURI(AUTHORITY, TIPS_TABLE_NAME, TIPS_DATA);
        
        
        // Keys come from AlarmData constants, so the map follows renames in that class. It covers
        // all nine columns of the alarm table.
        alarmsProjectionMap = new HashMap<String, String>();
        alarmsProjectionMap.put(AlarmData._ID, AlarmData._ID);
        alarmsProjectionMap.put(AlarmData.ALARM_ID, AlarmData.ALARM_ID);
        alarmsProjectionMap.put(AlarmData.ALARM_DAYS, AlarmData.ALARM_DAYS);
        alarmsProjectionMap.put(AlarmData.ALARM_TIME, AlarmData.ALARM_TIME);
        alarmsProjectionMap.put(AlarmData.ALARM_TIME_AMPM, AlarmData.ALARM_TIME_AMPM);
        alarmsProjectionMap.put(AlarmData.ALARM_TONE, AlarmData.ALARM_TONE);
        alarmsProjectionMap.put(AlarmData.ALARM_UNLOCK, AlarmData.ALARM_UNLOCK);
        alarmsProjectionMap.put(AlarmData.ALARM_TIMESTAMP, AlarmData.ALARM_TIMESTAMP);
        alarmsProjectionMap.put(AlarmData.ALARM_ON_OFF, AlarmData.ALARM_ON_OFF);
        
        // Column names here are literals and must be kept in step by hand with the products CREATE
        // TABLE statement in DBHelper.
        productsProjectionMap = new HashMap<String, String>();
        productsProjectionMap.put("_id", "_id");
        productsProjectionMap.put("product_id", "product_id");
        productsProjectionMap.put("product_title", "product_title");
        productsProjectionMap.put("product_intro", "product_intro");
        productsProjectionMap.put("product_desc", "product_desc");
        productsProjectionMap.put("product_usage_img", "product_usage_img");
        productsProjectionMap.put("product_images", "product_images");
        productsProjectionMap.put("product_category", "product_category");
        
        // Lists all fourteen columns of the experts table, including the four nullable tips
        // columns.
        hairexpertsProjectionMap = new HashMap<String, String>();
        hairexpertsProjectionMap.put("_id", "_id");
        hairexpertsProjectionMap.put("expert_id", "expert_id");
        hairexpertsProjectionMap.put("expert_title", "expert_title");
        hairexpertsProjectionMap.put("expert_desc", "expert_desc");
        hairexpertsProjectionMap.put("expert_email", "expert_email");
        hairexpertsProjectionMap.put("expert_sms", "expert_sms");
        hairexpertsProjectionMap.put("expert_img", "expert_img");
        hairexpertsProjectionMap.put("expert_qual", "expert_qual");
        hairexpertsProjectionMap.put("expert_videothumb", "expert_videothumb");
        hairexpertsProjectionMap.put("expert_videourl", "expert_videourl");
        hairexpertsProjectionMap.put("expert_tipsurl", "expert_tipsurl");
        hairexpertsProjectionMap.put("expert_tipthumbsurl", "expert_tipthumbsurl");
        hairexpertsProjectionMap.put("expert_tipstitle", "expert_tipstitle");
        hairexpertsProjectionMap.put("expert_tipsdate", "expert_tipsdate");
        
        // Built from HairExpertIntro constants and matches the eight columns of the intro table.
        introhairexpertsProjectionMap = new HashMap<String, String>();
        introhairexpertsProjectionMap.put(HairExpertIntro._ID, HairExpertIntro._ID);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_ID, HairExpertIntro.INTRO_ID);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_TITLE, HairExpertIntro.INTRO_TITLE);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_DESC, HairExpertIntro.INTRO_DESC);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_EMAIL, HairExpertIntro.INTRO_EMAIL);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_SMS, HairExpertIntro.INTRO_SMS);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_EMAILTEXT, HairExpertIntro.INTRO_EMAILTEXT);
        introhairexpertsProjectionMap.put(HairExpertIntro.INTRO_SMSTEXT, HairExpertIntro.INTRO_SMSTEXT);
        
        // A HashMap keeps no order, so a default projection has no fixed column order. Readers
        // must look columns up by name, as the populateData methods do.
        categoriesProjectionMap = new HashMap<String, String>();
        categoriesProjectionMap.put("_id", "_id");
        categoriesProjectionMap.put("category_id", "category_id");
        categoriesProjectionMap.put("category_title", "category_title");
        categoriesProjectionMap.put("category_desc", "category_desc");
        categoriesProjectionMap.put("category_img", "category_img");
        
        // Six columns from HairCareTipaData, including the two INTEGER weather bounds.
        tipsProjectionMap = new HashMap<String, String>();
        tipsProjectionMap.put(HairCareTipaData._ID, HairCareTipaData._ID);
        tipsProjectionMap.put(HairCareTipaData.TIP_ID, HairCareTipaData.TIP_ID);
        tipsProjectionMap.put(HairCareTipaData.TIP_DESC, HairCareTipaData.TIP_DESC);
        tipsProjectionMap.put(HairCareTipaData.TIP_TITLE, HairCareTipaData.TIP_TITLE);
        tipsProjectionMap.put(HairCareTipaData.MIN_WEATHER, HairCareTipaData.MIN_WEATHER);
        tipsProjectionMap.put(HairCareTipaData.MAX_WEATHER, HairCareTipaData.MAX_WEATHER);
    }
    
	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
	 */
	public int delete(Uri uri, String where, String[] whereArgs) {
		// getWritableDatabase may create or open the database file on first use, and runs
		// DBHelper.onCreate if the file is new.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		int count = 0;
		switch (sUriMatcher.match(uri)) 
        {
        // Each case passes where and whereArgs to SQLite unchanged, and SQLite binds whereArgs to
        // the ? placeholders in order.
        case ALARM_DATA:
            // A null where clause deletes every row of the table. The return value is the number
            // of rows removed, e.g. 3 when three alarms match.
            count = db.delete(ALARMS_TABLE_NAME, where, whereArgs);
            break;
        case PRODUCTS_DATA:
            count = db.delete(PRODUCTS_TABLE_NAME, where, whereArgs);
            break;
        case HAIREXPERTS_DATA:
        	count = db.delete(HAIREXPERTS_TABLE_NAME, where, whereArgs);
            break;
        case INTRO_DATA:
        	count = db.delete(INTRO_TABLE_NAME, where, whereArgs);
            break;
        case CATEGORIES_DATA:
        	count = db.delete(CATEGORIES_TABLE_NAME, where, whereArgs);
            break;
        case TIPS_DATA:
        	count = db.delete(TIPS_TABLE_NAME, where, whereArgs);
            break;
            
        default:
            // This is thrown before notifyChange, so observers hear nothing about unknown URIs.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies observers of the exact request URI, with no observer excluded (null), even when
        // count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#getType(android.net.Uri)
	 */
	public String getType(Uri uri) {
		 // Every match returns a directory (vnd.android.cursor.dir) type, since no URI pattern
		 // addresses a single row.
		 switch (sUriMatcher.match(uri)) 
	     {
		     case ALARM_DATA:
	             return AlarmData.CONTENT_TYPE;
	             
	         case PRODUCTS_DATA:
	             return "vnd.android.cursor.dir/vnd.ib.productsdata";
	             
	         case HAIREXPERTS_DATA:
		        	return "vnd.android.cursor.dir/vnd.ib.hairexpertsdata";
	        
	         case INTRO_DATA:
			        return HairExpertIntro.CONTENT_TYPE;
	             
	         case CATEGORIES_DATA:
			        return "vnd.android.cursor.dir/vnd.ib.productcategoriesdata";
	             
	         case TIPS_DATA:
			        return HairCareTipaData.CONTENT_TYPE;
		        	
	         default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
	     }
	}
	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
	 */
	public Uri insert(Uri uri, ContentValues values) {
		  
		// The writable handle is opened before the URI is checked, so even an unmatched URI opens
		// the database.
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	    // Stays null when the URI matches no table or the insert fails, and is then returned as
	    // is.
	    Uri insertedRowURI = null;
	        
	    // There is no default branch. An unmatched URI skips every case, still reaches
	    // notifyChange below, and yields null rather than an exception.
	    switch (sUriMatcher.match(uri)) 
        {
	        case ALARM_DATA:
	            // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected,
	            // for example when values lacks a NOT NULL column.
	            long alarmRowid = db.insert(ALARMS_TABLE_NAME, null, values);
	            if (alarmRowid > 0) 
	                insertedRowURI = ContentUris.withAppendedId(AlarmData.CONTENT_URI, alarmRowid);
	        break;
	        case PRODUCTS_DATA:
	            long productsRowid = db.insert(PRODUCTS_TABLE_NAME, null, values);
	            if (productsRowid > 0) 
	                insertedRowURI = ContentUris.withAppendedId(ProductsData.CONTENT_URI, productsRowid);
	        break;
	        case HAIREXPERTS_DATA:
	        	long hairExpertRowid = db.insert(HAIREXPERTS_TABLE_NAME, null, values);
	            if (hairExpertRowid > 0) 
	                insertedRowURI = ContentUris.withAppendedId(HairExpertsData.CONTENT_URI, hairExpertRowid);
	        break;
	        case INTRO_DATA:
	        	long introRowid = db.insert(INTRO_TABLE_NAME, null, values);
	            if (introRowid > 0) 
	                insertedRowURI = ContentUris.withAppendedId(HairExpertIntro.CONTENT_URI, introRowid);
	        break;
	        case CATEGORIES_DATA:
	        	long categoryRowid = db.insert(CATEGORIES_TABLE_NAME, null, values);
	            if (categoryRowid > 0) 
	                insertedRowURI = ContentUris.withAppendedId(ProductCategoriesData.CONTENT_URI, categoryRowid);
	        break;
	        case TIPS_DATA:
	        	long tipsRowid = db.insert(TIPS_TABLE_NAME, null, values);
	            if (tipsRowid > 0) 
	                insertedRowURI = ContentUris.withAppendedId(HairCareTipaData.CONTENT_URI, tipsRowid);
	        break;
	        
 		}
	    // Observers of the table URI are notified even when the insert failed and null is
	    // returned.
	    getContext().getContentResolver().notifyChange(uri, null);
	        
	    return insertedRowURI;
	}
	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#onCreate()
	 */
	public boolean onCreate() {
		// Only builds the helper. No database file is opened until the first getReadableDatabase
		// or getWritableDatabase call.
		mOpenHelper = new DBHelper(getContext());
	    // Returning true reports that the provider loaded successfully.
	    return true;
	}
	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[], java.lang.String)
	 */
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		// A new builder on each call, so the table and projection map set here do not carry over
		// between requests.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Both stay null, so results are never grouped or filtered by HAVING.
		String groupBy = null, having = null;
        
		// getReadableDatabase normally hands back the same writable handle, and falls back to
		// read-only only when the database cannot be opened for writing.
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();

        switch (sUriMatcher.match(uri)) 
        {
        	case ALARM_DATA:
	            qb.setTables(ALARMS_TABLE_NAME);
	            // With a null projection the map makes the builder select exactly the mapped
	            // columns. A caller-supplied projection is used without a map, so its names reach
	            // the SQL unchanged.
	            if(projection==null)
	            	qb.setProjectionMap(alarmsProjectionMap);
	            break;
	        case PRODUCTS_DATA:
	            qb.setTables(PRODUCTS_TABLE_NAME);
	            if(projection==null)
	            	qb.setProjectionMap(productsProjectionMap);
	            break;
	        case HAIREXPERTS_DATA:
	            qb.setTables(HAIREXPERTS_TABLE_NAME);
	            if(projection==null)
	            	qb.setProjectionMap(hairexpertsProjectionMap);
	            break;
	        case INTRO_DATA:
	            qb.setTables(INTRO_TABLE_NAME);
	            if(projection==null)
	            	qb.setProjectionMap(introhairexpertsProjectionMap);
	            break;
	        case CATEGORIES_DATA:
	            qb.setTables(CATEGORIES_TABLE_NAME);
	            if(projection==null)
	            	qb.setProjectionMap(categoriesProjectionMap);
	            break;
	        case TIPS_DATA:
	            qb.setTables(TIPS_TABLE_NAME);
	            if(projection==null)
	            	qb.setProjectionMap(tipsProjectionMap);
	            break;
	        default:
	            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // selection, selectionArgs and sortOrder go to SQLite as given, with selectionArgs bound
        // to the ? placeholders in order.
        Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy,having, sortOrder);

        // No notification URI is set on the cursor here, so calling code decides how to watch for
        // the changes that the write methods announce.
        return c;
	}
	/*
	 * (non-Javadoc)
	 * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String, java.lang.String[])
	 */
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
	        int count = 0;
	        
	    // The match result is kept in a local only for the switch, and NO_MATCH (-1) lands in
	    // default.
	    int match = sUriMatcher.match(uri);
	    switch (match) 
        {
	        case ALARM_DATA:
	            // A null where updates every row. values names the columns to set, and the return
	            // value is the count of rows changed.
	            count = db.update(ALARMS_TABLE_NAME, values, where, whereArgs);
	            break;
	        case PRODUCTS_DATA:
	            count = db.update(PRODUCTS_TABLE_NAME, values, where, whereArgs);
	            break;
	        case HAIREXPERTS_DATA:
	        	count = db.update(HAIREXPERTS_TABLE_NAME, values, where, whereArgs);
	            break;
	        case INTRO_DATA:
	        	count = db.update(INTRO_TABLE_NAME, values, where, whereArgs);
	            break;
	        case CATEGORIES_DATA:
	        	count = db.update(CATEGORIES_TABLE_NAME, values, where, whereArgs);
	            break;
	        case TIPS_DATA:
	        	count = db.update(TIPS_TABLE_NAME, values, where, whereArgs);
	            break;
	        
	        default:
	        	// This is thrown before notifyChange, as in delete.
	        	throw new IllegalArgumentException("Unknown URI  " + uri);
        }
        // Observers are notified even when count is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
	}
	
	/**
	 * A static nested helper that holds the database file name and version. The provider keeps one
	 * instance in mOpenHelper.
	 */
	public static class DBHelper extends SQLiteOpenHelper {

		public DBHelper(Context context) {
	        // The null factory selects the default cursor implementation.
	        super(context, DATABASE_NAME, null, DATABASE_VERSION);
	    }
		/*
		 * (non-Javadoc)
		 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
		 */
		public void onCreate(SQLiteDatabase db) {
	        // This runs when SQLiteOpenHelper finds no database file. All CREATE statements share
	        // one try block, so an SQLiteException in one skips every statement after it, and the
	        // error is only printed while the database is still marked as created.
	        try
	        {
	        	// Alarm table: _id autoincrements, so ids are not reused after deletes.
	        	// alarm_time_ampm and alarm_timestamp are the only nullable columns, and
	        	// alarm_tone and alarm_timestamp are INTEGER while the rest are TEXT.
	        	String create_table = "CREATE TABLE IF NOT EXISTS "+ALARMS_TABLE_NAME+" ("+
	        	AlarmData._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	        	AlarmData.ALARM_ID+" TEXT NOT NULL,"+
	        	AlarmData.ALARM_DAYS+" TEXT NOT NULL,"+
	        	AlarmData.ALARM_TIME+" TEXT NOT NULL,"+
	        	AlarmData.ALARM_TIME_AMPM+" TEXT,"+
	        	AlarmData.ALARM_UNLOCK+" TEXT NOT NULL,"+
	        	AlarmData.ALARM_TONE+" INTEGER NOT NULL,"+
	        	AlarmData.ALARM_TIMESTAMP+" INTEGER,"+
	        	AlarmData.ALARM_ON_OFF+" TEXT NOT NULL"+
	        	");";        
		        // IF NOT EXISTS lets each statement run against a file that already has the table
		        // without an error.
		        db.execSQL(create_table);
		        
		        // Every column except the nullable INTEGER product_category is NOT NULL TEXT, so
		        // an insert through the provider must supply all six of them.
		        create_table = "CREATE TABLE IF NOT EXISTS "+PRODUCTS_TABLE_NAME+" ("+
	        	"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
	        	"product_id TEXT NOT NULL,"+
	        	"product_title TEXT NOT NULL,"+
	        	"product_intro TEXT NOT NULL,"+
	        	"product_desc TEXT NOT NULL,"+
	        	"product_usage_img TEXT NOT NULL,"+
	        	"product_images TEXT NOT NULL,"+
	        	"product_category INTEGER"+
	        	");";
	        	db.execSQL(create_table);
	        	
	        	
	        	// Experts table: the first nine data columns are required, and the four tips
	        	// columns may be null.
	        	create_table = "CREATE TABLE IF NOT EXISTS "+HAIREXPERTS_TABLE_NAME+" ("+
	        	"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
	        	"expert_id TEXT NOT NULL,"+
	        	"expert_title TEXT NOT NULL,"+
	        	"expert_desc TEXT NOT NULL,"+
	        	"expert_email TEXT NOT NULL,"+
	        	"expert_sms TEXT NOT NULL,"+
	        	"expert_img TEXT NOT NULL,"+
	        	"expert_qual TEXT NOT NULL,"+
	        	"expert_videothumb TEXT NOT NULL,"+
	        	"expert_videourl TEXT NOT NULL,"+
	        	"expert_tipsurl TEXT,"+
	        	"expert_tipthumbsurl TEXT,"+
	        	"expert_tipstitle TEXT ,"+
	        	"expert_tipsdate TEXT"+
	        	");";
	        	db.execSQL(create_table);
	        	
	        	// Intro table: intro_id may be null, while the six other data columns are
	        	// required.
	        	create_table = "CREATE TABLE IF NOT EXISTS "+INTRO_TABLE_NAME+" ("+
	        	HairExpertIntro._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	        	HairExpertIntro.INTRO_ID+" TEXT,"+
	        	HairExpertIntro.INTRO_TITLE+" TEXT NOT NULL,"+
	        	HairExpertIntro.INTRO_DESC+" TEXT NOT NULL,"+
	        	HairExpertIntro.INTRO_EMAIL+" TEXT NOT NULL,"+
	        	HairExpertIntro.INTRO_SMS+" TEXT NOT NULL,"+
	        	HairExpertIntro.INTRO_EMAILTEXT+" TEXT NOT NULL,"+
	        	HairExpertIntro.INTRO_SMSTEXT+" TEXT NOT NULL"+
	        	");";	        	
	        	db.execSQL(create_table);	        	
	        	
	        	// Categories table: only category_title and category_desc are required. Its column
	        	// order differs from categoriesProjectionMap, which does not matter because
	        	// lookups go by name.
	        	create_table = "CREATE TABLE IF NOT EXISTS "+CATEGORIES_TABLE_NAME+" ("+
	        	"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
	        	"category_id TEXT,"+
	        	"category_title TEXT NOT NULL,"+
	        	"category_img TEXT ,"+
	        	"category_desc TEXT NOT NULL"+
	        	");";	        	
	        	db.execSQL(create_table);	        	
	        	
	        	// Tips table: only tip_title is required. min_weather and max_weather are INTEGER,
	        	// while HairCareTipaData reads them with getString, which returns their text form.
	        	create_table = "CREATE TABLE IF NOT EXISTS "+TIPS_TABLE_NAME+" ("+
	        	HairCareTipaData._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
	        	HairCareTipaData.TIP_ID+" TEXT,"+
	        	HairCareTipaData.TIP_TITLE+" TEXT NOT NULL,"+
	        	HairCareTipaData.TIP_DESC+" TEXT ,"+
	        	HairCareTipaData.MIN_WEATHER+" INTEGER ,"+
	        	HairCareTipaData.MAX_WEATHER+" INTEGER"+
	        	");";	        	
	        	db.execSQL(create_table);	        	
	        	
			}
	        catch (SQLiteException e) 
	        {
	              // The exception is printed and swallowed, so database creation does not fail
	              // outward.
	              e.printStackTrace();
	        }
	        
	      }
		/*
		 * (non-Javadoc)
		 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
		 */
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			
		}
	}

	
	
}
