/*
 * Maps one user to one SQLite file and each of that user's friends to one table inside it, handing
 * out one cached DbWrapper per friend. Tables are not made in onCreate(); instead, each wrapper
 * operation first runs CREATE TABLE IF NOT EXISTS for its own table. Writes that change rows
 * notify this helper's listeners synchronously, on the calling thread, with the user and the
 * friend. close() closes every cached wrapper before the helper itself, and a closed wrapper
 * throws on any further call.
 */
package com.vellebex.watch.ui.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.common.util.LogUtil;

/**
 * 聊天数据库，每个朋友对应一张表
 */
public class ChatDatabaseReal extends SQLiteOpenHelper{

	/**
	 * Caches wrappers by raw friend id. Entries leave through closeWrapper(), a wrapper's own
	 * close(), or close().
	 */
	private ConcurrentHashMap<String,ChatDatabase> mTableMap;

	private static final int DB_VERSION=1;
	private static final String DB_NAME="chat_%s.db";
	/**
	 * A plain HashSet, so a listener added twice is held once, and the set has no locking of its
	 * own.
	 */
	private HashSet<ChatDatabase.UpdateListener> mListeners;
	private String mUser;

	ChatDatabaseReal(Context context, String user){
		// The file name uses the processed user, so user "a.b@c" opens chat_a_b_c.db.
		super(context,String.format(DB_NAME,ChatDbFactory.processName(user)),null, DB_VERSION);
		mTableMap=new ConcurrentHashMap<String, ChatDatabase>();
		mListeners=new HashSet<>();
		mUser=user;
	}


	/**
	 * Has no body, because friend tables are created on first use by each wrapper.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	private static final String TABLE_FORMAT="chat_%s";
	/**
	 * UNIQUE ON CONFLICT REPLACE on msg_id means inserting a message whose id already exists
	 * deletes the old row and adds the new one with a fresh _id.
	 */
	private static final String SQL_CREATE=
			"CREATE TABLE IF NOT EXISTS %s("+
					ChatDatabase.ChatConstants._ID+
					"  INTEGER PRIMARY KEY AUTOINCREMENT,"+
					ChatDatabase.ChatConstants.MSG_ID+" TEXT UNIQUE ON CONFLICT REPLACE,"+
					ChatDatabase.ChatConstants.DIRECTION+" INTEGER,"+
					ChatDatabase.ChatConstants.URL+" TEXT,"+
					ChatDatabase.ChatConstants.PATH+" TEXT,"+
					ChatDatabase.ChatConstants.TIME+" TEXT,"+
					ChatDatabase.ChatConstants.STATE+" INTEGER,"+
					ChatDatabase.ChatConstants.MSG+" TEXT,"+
					ChatDatabase.ChatConstants.MSG_TYPE+" INTEGER,"+
					ChatDatabase.ChatConstants.LONGITUDE+" REAL,"+
					ChatDatabase.ChatConstants.LATITUDE+" REAL,"+
					ChatDatabase.ChatConstants.REPORT_TIME+" TEXT,"+
					ChatDatabase.ChatConstants.ADDRESS+" TEXT,"+
					ChatDatabase.ChatConstants.TITLE+" TEXT,"+
					ChatDatabase.ChatConstants.CONTENT+" TEXT,"+
					ChatDatabase.ChatConstants.TARGET+" INTEGER,"+
					ChatDatabase.ChatConstants.CONTENT_URL+" TEXT,"+
					ChatDatabase.ChatConstants.LENGTH+" INTEGER);";


	/**
	 * The statement does nothing when the table already exists, so it can run before every
	 * operation.
	 */
	private static void checkTableExists(SQLiteDatabase db, String tableName){
		String sql=String.format(SQL_CREATE,tableName);
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.w("************************数据库升级**************************");
		//query all table
		Cursor cursor=db.rawQuery("select name from sqlite_master where type='table' order by name",null);
		List<String> tables=new ArrayList<String>();
		while(cursor.moveToNext()){
			String name=cursor.getString(0);
			// Keeps only names starting with chat_, the prefix every friend table gets, which
			// leaves out SQLite's and Android's own tables such as sqlite_sequence and
			// android_metadata.
			if(name!=null&&name.startsWith("chat_")){
				tables.add(name);
			}
		}
		cursor.close();
		for(String tb:tables){
			for(int version=oldVersion;version<=newVersion;version++){
				switch (version) {
				}
			}
		}
	}

	@Override
	public void close() {
		// Copies the keys first because closeWrapper() removes entries from mTableMap during the
		// loop.
		ArrayList<String> keys=new ArrayList<String>(mTableMap.keySet());
		for(String key:keys){
			closeWrapper(key);
		}
        mTableMap.clear();
        super.close();
    }



	/**
	 * Double-checked under this helper's lock, so concurrent first calls for one friend share a
	 * single wrapper. Later calls return that same instance until it is closed.
	 */
	public ChatDatabase createDatabaseWarapper(String friend){
		ChatDatabase db=mTableMap.get(friend);
		if(db==null){
			synchronized (this) {
				db=mTableMap.get(friend);
				if(db==null){
					db=new DbWrapper(friend, this);
					mTableMap.put(friend, db);
				}
			}
		}
		return db;
	}

	public void closeWrapper(String friend){
		// The cast holds because createDatabaseWarapper() stores only DbWrapper instances.
		DbWrapper db=(DbWrapper) mTableMap.remove(friend);
		if(db!=null){
			db.close();
		}
	}

	public void addListener(ChatDatabase.UpdateListener listener){
		if(listener!=null){
			mListeners.add(listener);
		}
	}

	public void removeListener(ChatDatabase.UpdateListener listener){
		if(listener!=null){
			mListeners.remove(listener);
		}
	}

	public void clearListeners(){
		mListeners.clear();
	}
	
	/**
	 * Runs on whichever thread performed the write.
	 */
	private void dispatchUpdateExent(String friend) {
		for(ChatDatabase.UpdateListener listener:mListeners){
			listener.onUpdate(mUser, friend);
		}
	}


	private static class DbWrapper implements ChatDatabase{

		private String friend;
		private ChatDatabaseReal db;
		private boolean isClosed=false;
		private String tableName;
		private DbWrapper(String friend,ChatDatabaseReal db){
			super();
			this.friend=friend;
			this.db=db;
			// Builds a quoted identifier from the processed friend and doubles any inner quote, so
			// friend "x.y@z" gives chat_x_y_z wrapped in double quotes.
			tableName="\""+String.format(TABLE_FORMAT,ChatDbFactory.processName(friend)).replace("\"","\"\"")+"\"";
		}

		/**
		 * Every operation passes through here, so a closed wrapper throws before touching the
		 * database and an open one makes sure its table exists.
		 */
		private void checkCondition() {
			if(isClosed){
				throw new java.lang.UnsupportedOperationException("Can't call query() after closed Dbwrapper");
			}
			checkTableExists(db.getWritableDatabase(), tableName);
		}

		/**
		 * Clears the back reference after leaving the map. checkCondition() rejects any later call
		 * before db would be used.
		 */
		private void close() {
			isClosed=true;
			if(db!=null){
				db.mTableMap.remove(friend);
			}
			db=null;
		}

		@Override
		public int delete(String whereClause, String[] whereArgs) {
			checkCondition();
			int num= db.getWritableDatabase().delete(tableName, whereClause, whereArgs);
			if(num>0){
				db.dispatchUpdateExent(friend);
			}
			return num;
		}

		@Override
		public long insert(ContentValues cv) {
			checkCondition();
			// SQLiteDatabase.insert returns -1 on failure, so only a stored row triggers
			// listeners.
			long num=db.getWritableDatabase().insert(tableName, null, cv);
			if(num>0){
				db.dispatchUpdateExent(friend);
			}
			return num;
		}

		@Override
		public Cursor query(String[] projection, String selection,
				String[] selectionArgs, String sortOrder, String limit) {
			checkCondition();
			// Grouping and having clauses are passed as null and are not exposed to callers.
			return db.getReadableDatabase().query(tableName, projection, selection, selectionArgs, null, null, sortOrder,limit);
		}

		@Override
		public int update(ContentValues cv, String whereClause, String[] whereArgs) {
			checkCondition();
			int num=db.getWritableDatabase().update(tableName, cv, whereClause, whereArgs);
			if(num>0){
				db.dispatchUpdateExent(friend);
			}
			return num;
		}

		@Override
		public void dropTable() {
			checkCondition();
			try{
				// Deletes every row but keeps the table. Any exception is caught and ignored, and
				// no listener is notified.
				db.getWritableDatabase().execSQL("DELETE FROM "+tableName);
			}catch (Exception e){

			}
		}
	}
}
