/*
 * Keeps an app's local records in one SQLite file: location fixes keyed by imei, notes with a read
 * flag, one interval value, a status per imei, saved name and number pairs, and alerts.
 * DatabaseHelper builds the schema on first open and rebuilds part of it when the version changes.
 * open() then stores the writable handle in the static mDb, which every other method reads. Many
 * delete methods first run count(*) and return true when that count is zero. Fetch methods return
 * a cursor already moved to its first row and leave it open for the caller to close.
 */
package sgt.endville.com;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Wraps the SQLite file "t_db" with the tables note, gps, ftimer, list, fphone and alert. Call
 * open() before any other method but close(), because they all go through mDb.
 */
public class db {
	/**
	 * id is an integer primary key, so SQLite assigns it when an insert leaves it out, as
	 * createNote does.
	 */
	private static final String NOTEBASE_CREATE = "create table if not exists note (id integer primary key,"
			+ "Fuserid text null, Fdate text null, Ftitle text null,"
			+ "Fmessage text null, Fread integer null, Frevsend integer null," 
			+ "Fsendusername text null,Fid text null,Fimei text null,"
			+ "Fbak1 text null,Fbak2 text null);";
	/**
	 * creategps sets nlast to 1 on each new row, and updategpsLast resets it to 0. bak1 holds the
	 * status string passed to creategps.
	 */
	private static final String GPSABLE_CREATE = "create table gps (id integer primary key autoincrement, "
			+ "imei text null, fname text null,"
			+ "lat text null, lng text null, speed text null,fdate text null,fadd text null,nlast integer," 
		    + "bak1 text null,bak2 text null);";
	/**
	 * updateRtimer clears this table before each insert, so writes made through it leave exactly
	 * one row.
	 */
	private static final String TIMER_CREATE = "create table ftimer (ntimer integer);";
	private static final String LIST_CREATE = "create table list (imei text null, status text null ," 
			+ "bak1 text null,bak2 text null);";
	private static final String PHONE_CREATE = "create table if not exists fphone (Fname text null, Fphone text null, " 
			+ "Fbak1 text null, Fbak2 text null, Fbak3 text null);";
	/**
	 * Unlike note, alert rows take their id from the caller of insertAlert.
	 */
	private static final String ALERT_CREATE = "create table if not exists alert (id integer primary key,"
		    + "cid text null, cretattime text null, "
			+ "spe text null,atype text null, "
			+ "lat text null, lng text null,"
			+ "olat text null,olng text null,"
			+ "blat text null,blng text null,"
			+ "isread integer null);";	
	
	private static final String DATABASE_NAME = "t_db";
	/**
	 * Raising this number makes the helper call onUpgrade the next time an existing file is
	 * opened.
	 */
	private static final int DATABASE_VERSION = 11;
	/**
	 * Static, so every db instance shares one handle, and the latest open() call replaces it for
	 * all of them.
	 */
	private static SQLiteDatabase mDb;
	private DatabaseHelper mDbHelper;
	private final Context mCtx;
	
	private static class DatabaseHelper extends SQLiteOpenHelper{

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// gps, ftimer and list use plain create table, which fails if the table already
			// exists. onUpgrade therefore drops those three before it calls this method.
			db.execSQL(GPSABLE_CREATE);
			db.execSQL(NOTEBASE_CREATE);
			db.execSQL(TIMER_CREATE);
			db.execSQL(LIST_CREATE);
			db.execSQL(PHONE_CREATE);
			db.execSQL(ALERT_CREATE);
			inidata(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,
				int newVersion) {
			// On a version change only gps, ftimer and list are dropped, so their stored rows are
			// lost. note, fphone and alert keep their rows, as onCreate creates them only if missing.
			db.execSQL("DROP TABLE IF EXISTS GPS");
			db.execSQL("DROP TABLE IF EXISTS FTIMER");
			db.execSQL("DROP TABLE IF EXISTS LIST");
			onCreate(db);
		}
		
	}
	
	public static void inidata(SQLiteDatabase db){
	}	

	public db(Context ctx){
		this.mCtx = ctx;
	}
	
	/**
	 * The helper is built once per instance and reused. getWritableDatabase creates or upgrades
	 * the file on its first call.
	 */
	public db open() throws SQLException{
		if (mDbHelper == null){
			mDbHelper = new DatabaseHelper(mCtx);
		}
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}
	
	public void close(){
		// A screen may close on leaving before anything has opened it.
		if (mDbHelper != null){
			mDbHelper.close();
		}
	}

	/**
	 * An empty imei stores nothing and returns 0. Otherwise the result is the new row id, or -1 if
	 * the insert fails.
	 */
	public long creategps(String imei,String fname,String lat,
			String lng,String speed,String fdate,String add,String sstatus){
		if(imei.equals("")) 
			return 0;
		ContentValues initialValues = new ContentValues();
		initialValues.put("imei", imei);
		initialValues.put("fname", fname);
		initialValues.put("lat", lat);
		initialValues.put("lng", lng);
		initialValues.put("speed", speed);
		initialValues.put("fdate", fdate);
		initialValues.put("fadd", add);
		initialValues.put("bak1", sstatus);
		initialValues.put("nlast", 1);
		return mDb.insert("gps", null, initialValues);
	}
	
	/**
	 * When no row matches, the method returns true because there was nothing to remove. Otherwise
	 * it returns whether the delete removed at least one row.
	 */
	public boolean deletegps(String imei){
		int mcount = 0;
		String smcount = "";
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from gps where imei = ?",
				new String[] {String.valueOf(imei)});
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return mDb.delete("gps", "imei = ?", new String[] {String.valueOf(imei)}) > 0;	
			}
		}
		return true;
	}
	
	/**
	 * Same count-then-delete pattern as above, over the whole gps table. An empty where clause
	 * deletes every row.
	 */
	public boolean deletegps(){
		int mcount = 0;
		String smcount = "";
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from gps ", null);
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return mDb.delete("gps", "", null) > 0;	
			}
		}
		
		return true;
	}
	
	/**
	 * Returns true when at least one fix is stored for this imei.
	 */
	public boolean getgps(String imei){
		int mcount = 0;
		String smcount = "";
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from gps where imei = ?",
				new String[] {String.valueOf(imei)});
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * Rows for this imei come oldest first, in id order. Because the query is distinct and id is
	 * not selected, identical fixes appear once.
	 */
	public Cursor fetchgps(String imei) throws SQLException{
		Cursor mCursor = mDb.query(true, "gps", new String[] {"imei","lat","lng","fdate",
				"speed","fadd","fname","bak1"}, 
				"imei = ?", new String[] {String.valueOf(imei)},
				null, null, "id", null); 
		if(mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * Only rows still flagged nlast=1 are returned, newest first. If updategpsLast runs before
	 * each creategps, only the newest fix keeps the flag.
	 */
	public Cursor fetchgpsLast(String imei) throws SQLException{
		Cursor mCursor = mDb.query(true, "gps", new String[] {"imei","lat","lng","fdate",
				"speed","fadd","fname","bak1"}, 
				"imei = ? and nlast=1", new String[] {String.valueOf(imei)},
				null, null, "id desc", null);
		if(mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}

	/**
	 * Returns false when the imei has no flagged rows.
	 */
	public boolean updategpsLast(String imei){
		ContentValues initialValues = new ContentValues();
		initialValues.put("nlast", 0);
		return mDb.update("gps", initialValues, "imei = ? and nlast=1",
				new String[] {String.valueOf(imei)}) > 0;	
	}
	/**
	 * A note whose fid and Fuserid pair is already stored is skipped, and the method returns 0.
	 * New notes start unread (Fread=0).
	 */
	public long createNote(String fid,String Fuserid,String Fdate,String Ftitle,
			String Fmessage,String Fsendusername){		
		if(!isNoteExist(fid,Fuserid)){
			ContentValues initialValues = new ContentValues();
			initialValues.put("fid", fid);
			initialValues.put("Fuserid", Fuserid);
			initialValues.put("Fdate", Fdate);
			initialValues.put("Ftitle", Ftitle);
			initialValues.put("Fmessage", Fmessage);
			initialValues.put("Fsendusername", Fsendusername);
			initialValues.put("Fread", 0);
			initialValues.put("Frevsend", 0);
			return mDb.insert("note", null, initialValues);
		}
		return 0;
	}
	
	private boolean isNoteExist(String fid,String Fuserid){
		int mcount = 0;
		String smcount = "";
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from note where " 
				+ "fid = ? and Fuserid = ?",
				new String[] {String.valueOf(fid), String.valueOf(Fuserid)});
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0)
				return true;
		}
		return false;
	}
	
	/**
	 * Counts notes with Fread=0 for this user. readNote sets that flag to 1, which lowers the
	 * count.
	 */
	public int getUnreadCount(String Fuserid){
		int mcount = 0;
		String smcount = "";
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from note where Fread = 0 " 
			+ "and Fuserid = ?", new String[] {String.valueOf(Fuserid)});
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0)
				return mcount;
		}	
		return 0;
	}
	
	public Cursor fetchnote(String Fuserid) throws SQLException{
		Cursor mCursor = mDb.query(true, "note", new String[] {"id","Fuserid","Fid","Fdate",
				"Ftitle","Fmessage","Fread","Fsendusername"}, 
				"Fuserid = ?", new String[] {String.valueOf(Fuserid)},
				null, null, "id", null); 
		if(mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * SQLite column names ignore case, so "fread" updates Fread. This marks every note with this
	 * fid as read, across all users.
	 */
	public boolean readNote(String fid) {
		ContentValues args = new ContentValues();
		args.put("fread", 1);
		return mDb.update("note", args, "fid = ?", new String[] {String.valueOf(fid)}) > 0;
	}
	
	/**
	 * Returns true when no row has this id, and otherwise whether the delete removed it.
	 */
	public boolean deletenote(String id){
		int mcount = 0;
		String smcount = "";
		
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from note where " 
				+ "id = ?", new String[] {String.valueOf(id)});
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return mDb.delete("note", "id = ?", new String[] {String.valueOf(id)}) > 0;			
			}
		}		
		return true;	
	}

	/**
	 * Example: updateRtimer(30) deletes the old row and inserts 30, and getRtimer then returns 30.
	 */
	public long updateRtimer(int n){
		mDb.delete("ftimer", "", null);
		ContentValues initialValues = new ContentValues();
		initialValues.put("ntimer", n);
		return mDb.insert("ftimer", null, initialValues);
	}
	
	public int getRtimer(){
		// 5 is returned when ftimer has no row.
		int n = 5;
		String stimer = "";
		Cursor mCursor = mDb.rawQuery("select ntimer from ftimer ", null);
		if(mCursor != null){
			if(mCursor.moveToFirst()){
				int numColumn1 = mCursor.getColumnIndex("ntimer");
				stimer = mCursor.getString(numColumn1);
				n = Integer.valueOf(stimer);	
			}			
			mCursor.close();
		}

		return n;
	}

	/**
	 * Any earlier row for this imei is deleted first, so each imei keeps a single status. An empty
	 * imei returns 0.
	 */
	public long createlist(String imei,String status){
		if(imei.equals("")) 
			return 0;
		deletelist(imei);
		ContentValues initialValues = new ContentValues();
		initialValues.put("imei", imei);
		initialValues.put("status", status);
		return mDb.insert("list", null, initialValues);
	}
	
	public boolean deletelist(String imei){
		int mcount = 0;
		String smcount = "";
		
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from list" 
				+ " where imei = ?", new String[] {String.valueOf(imei)});
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return mDb.delete("list", "imei = ?", new String[] {String.valueOf(imei)}) > 0;			
			}
		}		
		return true;	
	}
	
	public boolean deletelist(){
		int mcount = 0;
		String smcount = "";
		
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from list ", null);
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return mDb.delete("list", "", null) > 0;			
			}
		}		
		return true;	
	}
	
	/**
	 * Returns "" when the imei has no row, and otherwise the status from the first row found.
	 */
	public String getlistStatus(String imei){
		String sstatus = "";
		Cursor mCursor = mDb.rawQuery("select status from list " 
				+ "where imei = ?", new String[] {String.valueOf(imei)});
		if(mCursor != null){
			if(mCursor.moveToFirst()){
				int numColumn1 = mCursor.getColumnIndex("status");
				sstatus = mCursor.getString(numColumn1);				
			}			
			mCursor.close();
		}
		return sstatus;
	}	

	/**
	 * An existing entry with the same number is removed first, so saving again replaces its name.
	 */
	public long createfphone(String fname,String fphone){
		deletephone(fphone);
		ContentValues initialValues = new ContentValues();
		initialValues.put("fname", fname);
		initialValues.put("fphone", fphone);
		return mDb.insert("fphone", null, initialValues);
	}
	
	/**
	 * There is no filter and no order. Because the query is distinct, repeated name and number
	 * pairs appear once.
	 */
	public Cursor fetchphone() throws SQLException{
		Cursor mCursor = mDb.query(true, "fphone", new String[] {"fname","fphone"}, 
				"", null,
				null, null, "", null);
		if(mCursor != null) mCursor.moveToFirst();
		return mCursor;
	}
	
	/**
	 * The count covers the whole table, not only this number. An empty table returns true;
	 * otherwise the result is whether rows with this number were deleted.
	 */
	public boolean deletephone(String sphone){					
		int mcount = 0;
		String smcount = "";
		
		Cursor mCursor = mDb.rawQuery("select count(*) AS mcount from fphone ", null);
		if(mCursor != null){
			mCursor.moveToFirst();
			int numColumn1 = mCursor.getColumnIndex("mcount");
			smcount = mCursor.getString(numColumn1);
			mcount = Integer.valueOf(smcount);
			mCursor.close();
			if(mcount > 0){
				return mDb.delete("fphone", "fphone = ?", new String[] {String.valueOf(sphone)}) > 0;			
			}
		}		
		return true;	
	}
	
	/**
	 * The caller supplies the primary key, so a duplicate id makes the insert fail and return -1.
	 * New alerts start with isread=0.
	 */
	public long insertAlert(Integer id,
							String cid,String cretattime,
			 			    String spe,String atype,
							String lat,String lng,
							String olat,String olng,
							String blat,String blng){
		ContentValues initialValues = new ContentValues();
		initialValues.put("id", id);
		initialValues.put("cid", cid);
		initialValues.put("cretattime", cretattime);
		initialValues.put("spe", spe);
		initialValues.put("atype", atype);
		initialValues.put("lat", lat);
		initialValues.put("lng", lng);
		initialValues.put("olat", olat);
		initialValues.put("olng", olng);
		initialValues.put("blat", blat);
		initialValues.put("blng", blng);
		initialValues.put("isread", 0);
		return mDb.insert("alert", null, initialValues);
	}
	
	/**
	 * The id is written straight into the where clause as its decimal text.
	 */
	public boolean deleteAlert(Integer id){
		return mDb.delete("alert", "id =" + id.toString(), null) > 0;	
	}
	
	/**
	 * Removes every alert and returns true only if at least one existed.
	 */
	public boolean deleteAlert(){
		return mDb.delete("alert", "", null) > 0;	
	}
	
	/**
	 * Returns all alerts, highest id first.
	 */
	public Cursor fetchAlert() throws SQLException{
		Cursor mCursor = mDb.rawQuery("select * from alert order by id desc", null);
		if(mCursor != null) mCursor.moveToFirst();	
		return mCursor;
	}
	
	public Cursor fetchAlert(String cid) throws SQLException{
		Cursor mCursor = mDb.rawQuery("select * from alert where cid = ?"
				+ " order by id desc", new String[] {String.valueOf(cid)});
		if(mCursor != null) mCursor.moveToFirst();	
		return mCursor;
	}
	
	/**
	 * Returns at most one row, because id is the primary key.
	 */
	public Cursor fetchAlert(Integer	id) throws SQLException{
		Cursor mCursor = mDb.rawQuery("select * from alert where id =" 
				+ id.toString(), null);
		if(mCursor != null) mCursor.moveToFirst();	
		return mCursor;
	}
	
	/**
	 * Sets isread to 1 on the alert with this id and returns false if no row has that id.
	 */
	public boolean readAlert(Integer id){
		ContentValues initialValues = new ContentValues();
		initialValues.put("isread", 1);
		return mDb.update("alert", initialValues, "id=" + id.toString(), null) > 0;	
	}
}
