/*
 * Stores timer programs and their items in SQLite through one writable connection that is opened
 * in the constructor and kept until Close. Programs rows hold settings for a whole program, and
 * Items rows point back to a program through ProgramId and are ordered by their Arrange value.
 * Every query method opens a cursor, copies the columns it needs into TRProgram or TRItem objects
 * or a single value, then closes the cursor. OpenHelper creates both tables on first use, and
 * deleteAll rebuilds them with the same schema.
 */
package com.melvifen.timerunner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class Database {

	/**
	 * Raising this version makes OpenHelper.onUpgrade run, which drops and recreates both tables
	 * and loses every stored row.
	 */
	private final static int DATABASE_VERSION = 1;
	private final static String DATABASE_NAME = "timerubber.db";	
	private final static String DBPROGRAMS = "Programs";
	private final static String DBITEMS = "Items";

	private Context context;
	private OpenHelper openHelper; 
	private SQLiteDatabase db;


	/*
	 * Constructor creates a database connection.
	 * 
	 * @param context Application context.
	 */
	public Database(Context context) {    	
		this.context = context;
		openHelper = new OpenHelper(this.context);
		// On first use getWritableDatabase triggers OpenHelper.onCreate to build the tables; the
		// returned handle is shared by every method until Close.
		db = openHelper.getWritableDatabase();
	}

	public void close() {}

	/*
	 * Closes currently open database connection.
	 */
	public void Close() {
		// The isOpen check skips closing a connection that is already closed.
		if(db.isOpen())
			db.close();
	} 

	/**
	 * Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails; this is the
	 * only method here that sets Time.
	 */
	public long insertProgram(String name, String time, int vibration,  int sound,  int repeat, String info, int repeatCount) {

		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Time", time);
		values.put("Info", info);
		values.put("Repeat",repeat);
		values.put("Sound", sound);
		values.put("Vibration", vibration);
		values.put("RepeatCount", repeatCount);		

		return db.insert(DBPROGRAMS, null, values);        
	}

	public int deleteProgram(String id) {
		// Items are removed before their program so no Items rows are left pointing at the deleted
		// Id; the returned count covers only Programs rows, at most 1 since Id is the primary key.
		db.delete(DBITEMS, "ProgramId="+id, null);		
		return db.delete(DBPROGRAMS, "Id="+id, null);
	}
	
	/**
	 * Removes all items of the program but keeps the program row itself; returns the number of
	 * item rows deleted.
	 */
	public int emptyProgram(String id) {
		return db.delete(DBITEMS, "ProgramId="+id, null);
	}

	/**
	 * Time and RepeatCount are left unchanged here; RepeatCount is written only through
	 * updateProgramRepeat.
	 */
	public int updateProgram(String id, String name, int vibration, int sound, int repeat,String info) {
		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("Vibration", vibration);
		values.put("Sound", sound);
		values.put("Repeat", repeat);		
		values.put("Info", info);

		return db.update(DBPROGRAMS, values, "Id="+id, null);
	}

	public int updateProgramRepeat(String id, int repeat) {
		ContentValues values = new ContentValues();
		values.put("RepeatCount", repeat);		
		return db.update(DBPROGRAMS, values, "Id="+id, null);
	}
	
	/**
	 * Any nonzero value sorts names descending and 0 sorts them ascending.
	 */
	public List<TRProgram> getAllPrograms(int descending) {
		List<TRProgram> returnList = new ArrayList<TRProgram>();
		String order = "Name ASC";
		if(descending != 0)
			order = "Name DESC";

		// An empty selection matches every row; the column array's order fixes the indexes 0 to 7
		// read below, so both must change together.
		Cursor c = db.query(DBPROGRAMS,
				new String[] { "Id","Name", "Time", "Repeat", "Sound", "Vibration", "Info", "RepeatCount"},
				"",
				null,
				null,
				null,
				order );

		if( c.moveToFirst() ) {
			do {
				TRProgram item = new TRProgram(c.getInt(0));
				item.name = c.getString(1);
				item.time = c.getString(2);
				item.repeat = c.getInt(3);				
				item.sound = c.getInt(4);
				item.vibration = c.getInt(5);
				item.info = c.getString(6);
				item.repeatCount = c.getInt(7);

				returnList.add(item);

			} while( c.moveToNext() );        
		}
		if (c != null && !c.isClosed()){
			c.close();
		}
		return returnList;
	}

	public TRProgram getProgramById(int id) {
		String order = "";
		// When no row has this Id, the object from new TRProgram(0) is returned with nothing
		// filled from the database; since Id is unique the loop body runs at most once.
		TRProgram item = new TRProgram(0);
		Cursor c = db.query(DBPROGRAMS,
				new String[] { "Id","Name", "Time", "Repeat", "Sound", "Vibration", "Info", "RepeatCount"},
				"Id="+id,
				null,
				null,
				null,
				order );

		if( c.moveToFirst() ) {
			do {				
				item.id = c.getInt(0);
				item.name = c.getString(1);
				item.time = c.getString(2);
				item.repeat = c.getInt(3);				
				item.sound = c.getInt(4);
				item.vibration = c.getInt(5);
				item.info = c.getString(6);	
				item.repeatCount = c.getInt(7);
			} while( c.moveToNext() );        
		}
		if (c != null && !c.isClosed()){
			c.close();
		}
		return item;
	}

	public String getProgramName(String id) {
		// Stays "" when no program has this Id.
		String retval = "";
		Cursor c = db.query(DBPROGRAMS,
				new String[] { "Name"},
				"Id="+id,
				null,
				null,
				null,
				null );

		if( c.moveToFirst() ) {
			do {				
				retval = c.getString(0);
			} while( c.moveToNext() );        
		}   

		if (c != null && !c.isClosed()){
			c.close();
		}
		return retval;
	}

	public int getProgramRepeat(String id) {
		// Stays 0 when no program has this Id.
		int retval = 0;
		Cursor c = db.query(DBPROGRAMS,
				new String[] { "RepeatCount"},
				"Id="+id,
				null,
				null,
				null,
				null );

		if( c.moveToFirst() ) {
			do {				
				retval = c.getInt(0);
			} while( c.moveToNext() );        
		}   

		if (c != null && !c.isClosed()){
			c.close();
		}
		return retval;
	}

	/**
	 * Adds Seconds of every item in the program, enabled or not; items of 30, 45 and 15 seconds
	 * give 90, and a program with no items gives 0.
	 */
	public int getProgramSeconds(String id) {
		int retval = 0;
		Cursor c = db.query(DBITEMS,
				new String[] { "Seconds"},
				"ProgramId="+id,
				null,
				null,
				null,
				null );

		if( c.moveToFirst() ) {
			do {				
				retval += c.getInt(0);
			} while( c.moveToNext() );        
		}

		if (c != null && !c.isClosed()){
			c.close();
		}
		return retval;
	}

	public int getProgramItemCount(String id) {
		// Counts matching rows by stepping the cursor, giving 0 for a program with no items.
		int retval = 0;
		Cursor c = db.query(DBITEMS,
				new String[] { "Seconds"},
				"ProgramId="+id,
				null,
				null,
				null,
				null );

		if( c.moveToFirst() ) {
			do {				
				retval++;
			} while( c.moveToNext() );        
		}

		if (c != null && !c.isClosed()){
			c.close();
		}
		return retval;
	}

	/**
	 * Numeric arguments arrive as strings and are parsed first, so a non-numeric value throws
	 * NumberFormatException before anything is written; a new item always starts with Enabled set
	 * to 1.
	 */
	public long insertItem(String name, String programId, String seconds, String color, String arrange, String vibration, String sound) {

		ContentValues values = new ContentValues();
		values.put("Name", name);
		values.put("ProgramId", programId);
		values.put("Seconds", Integer.parseInt(seconds));
		values.put("Color", Integer.parseInt(color));
		values.put("Arrange", Integer.parseInt(arrange));
		values.put("Vibration", Integer.parseInt(vibration));
		values.put("Enabled", 1);
		values.put("Sound", Integer.parseInt(sound));
		

		return db.insert(DBITEMS, null, values);        
	}

	public int deleteItem(String id) {
		return db.delete(DBITEMS, "Id="+id, null);
	}

	/**
	 * Parses the same way as insertItem and also writes Enabled; ProgramId is not changed, so an
	 * item cannot move to another program here.
	 */
	public int updateItem(String id, String name, String seconds, String color, String arrange, String vibration, String enabled, String sound) {
		ContentValues values = new ContentValues();
		values.put("Name", name);		
		values.put("Seconds", Integer.parseInt(seconds));
		values.put("Color", Integer.parseInt(color));
		values.put("Arrange", Integer.parseInt(arrange));
		values.put("Vibration", Integer.parseInt(vibration));
		values.put("Enabled", Integer.parseInt(enabled));
		values.put("Sound", Integer.parseInt(sound));
		

		return db.update(DBITEMS, values, "Id="+id, null);
	}
	
	public int updateItemArrange(String id, String arrange) {
		ContentValues values = new ContentValues();
		// Only the position is rewritten, so reordering can be done one item at a time.
		values.put("Arrange", Integer.parseInt(arrange));		
		return db.update(DBITEMS, values, "Id="+id, null);
	}

	public List<TRItem> getAllItems(int id) {
		List<TRItem> returnList = new ArrayList<TRItem>();

		// Sorting by Arrange ascending makes the returned list follow each item's stored position.
		Cursor c = db.query(DBITEMS,
				new String[] { "Id","Name", "Seconds", "Color", "Arrange", "Vibration", "Enabled", "Sound"},
				"ProgramId="+id,
				null,
				null,
				null,
				"Arrange ASC");

		if( c.moveToFirst() ) {
			do {
				TRItem item = new TRItem(c.getInt(0));
				item.name = c.getString(1);                
				item.seconds = c.getInt(2);
				item.color = c.getInt(3);
				item.arrange = c.getInt(4);
				item.vibration = c.getInt(5);
				item.enabled = c.getInt(6);
				item.sound = c.getInt(7);

				returnList.add(item);

			} while( c.moveToNext() );        
		}
		if (c != null && !c.isClosed()){
			c.close();
		}
		return returnList;
	}

	/**
	 * Rows are sorted ascending, so the last row read is the largest Arrange, giving largest + 1;
	 * 0 for an empty program.
	 */
	public int getNewArrange(int id) {
		int retval = 0;
		Cursor c = db.query(DBITEMS,
				new String[] { "Arrange" },
				"ProgramId="+id,
				null,
				null,
				null,
				"Arrange ASC");

		if( c.moveToFirst() ) {
			do {
				// With Arrange values 0, 1 and 4 the last row read is 4, so the result is 5.
				retval = c.getInt(0) + 1;
			} while( c.moveToNext() );        
		}
		
		if (c != null && !c.isClosed()){
			c.close();
		}

		return retval;
	}
	
	public int getItemSeconds(int id) {
		int retval = 0;
		// Stays 0 when no item has this Id.
		Cursor c = db.query(DBITEMS,
				new String[] { "Seconds" },
				"Id="+id,
				null,
				null,
				null,
				null);

		if( c.moveToFirst() ) {
			do {
				retval = c.getInt(0);
			} while( c.moveToNext() );        
		}

		if (c != null && !c.isClosed()){
			c.close();
		}
		return retval;
	}

	// Capitalize the first letter of string
	public static final String asUpperCaseFirstChar (String in) {
		// Null and empty input come back unchanged; "timer" becomes "Timer", and a one-character
		// string is just upper-cased.
		if (in == null || in.length () == 0) {
			return in;
		}
		return new StringBuilder ()
		.append (Character.toUpperCase (in.charAt (0)))
		.append (in.length () > 1 ? in.substring (1) : "")
		.toString (); 
	}
	
	/**
	 * Deletes all programs and items by recreating both tables; the statements match
	 * OpenHelper.onCreate, so any schema change has to be made in both places.
	 */
	public void deleteAll() {		
		db.execSQL ("DROP TABLE IF EXISTS Programs");
		db.execSQL ("CREATE TABLE " + DBPROGRAMS + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Time TEXT, Info TEXT, Repeat INTEGER, Sound INTEGER, Vibration INTEGER, RepeatCount INTEGER);");

		db.execSQL ("DROP TABLE IF EXISTS Items");
		db.execSQL ("CREATE TABLE " + DBITEMS + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, ProgramId INTEGER, Name TEXT, Seconds INTEGER, Arrange INTEGER, Color INTEGER, Vibration INTEGER, Enabled INTEGER, Sound INTEGER);");
		
	}


	/**
	 * Creates the schema when the database file is first opened and rebuilds it whenever
	 * DATABASE_VERSION rises.
	 */
	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL ("DROP TABLE IF EXISTS Programs");
			db.execSQL ("CREATE TABLE " + DBPROGRAMS + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Time TEXT, Info TEXT, Repeat INTEGER, Sound INTEGER, Vibration INTEGER, RepeatCount INTEGER);");

			db.execSQL ("DROP TABLE IF EXISTS Items");
			db.execSQL ("CREATE TABLE " + DBITEMS + " (Id INTEGER PRIMARY KEY AUTOINCREMENT, ProgramId INTEGER, Name TEXT, Seconds INTEGER, Arrange INTEGER, Color INTEGER, Vibration INTEGER, Enabled INTEGER, Sound INTEGER);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops and recreates both tables, so stored rows do not survive a version
			// change.
			onCreate(db);
		}
	}
}
