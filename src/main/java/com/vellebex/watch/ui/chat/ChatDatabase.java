/*
 * Declares the per-friend chat store that callers obtain through ChatDbFactory. delete, insert,
 * query and update take ordinary SQLite selection arguments and act on one friend's table, and
 * dropTable() empties that table. ChatConstants names the table's columns, and UpdateListener is
 * called after writes that change rows. The two arrays hold emoji and sticker drawable resource
 * ids.
 */
package com.vellebex.watch.ui.chat;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.vellebex.watchfamily.R;

/**
 * 聊天数据库存取封装类
 *
 */
public interface ChatDatabase {


	/**
	 * Holds 29 emoji drawable ids in numeric order, so index n-1 holds chat_emoji_n.
	 */
	public static final int[] EMOJI_LIST=new int[]{R.drawable.chat_emoji_1,R.drawable.chat_emoji_2,
			R.drawable.chat_emoji_3,R.drawable.chat_emoji_4,R.drawable.chat_emoji_5,R.drawable.chat_emoji_6,
			R.drawable.chat_emoji_7,R.drawable.chat_emoji_8,R.drawable.chat_emoji_9,R.drawable.chat_emoji_10,
			R.drawable.chat_emoji_11,R.drawable.chat_emoji_12,R.drawable.chat_emoji_13,R.drawable.chat_emoji_14,
			R.drawable.chat_emoji_15,R.drawable.chat_emoji_16,R.drawable.chat_emoji_17,R.drawable.chat_emoji_18,
			R.drawable.chat_emoji_19,R.drawable.chat_emoji_20,R.drawable.chat_emoji_21,R.drawable.chat_emoji_22,
			R.drawable.chat_emoji_23,R.drawable.chat_emoji_24,R.drawable.chat_emoji_25,R.drawable.chat_emoji_26,
			R.drawable.chat_emoji_27,R.drawable.chat_emoji_28,R.drawable.chat_emoji_29};

	/**
	 * Holds 16 sticker drawable ids, so index n-1 holds chat_sticker_n.
	 */
	public static final int[] STICKER_LIST=new int[]{R.drawable.chat_sticker_1,R.drawable.chat_sticker_2,
			R.drawable.chat_sticker_3,R.drawable.chat_sticker_4,R.drawable.chat_sticker_5,R.drawable.chat_sticker_6,
			R.drawable.chat_sticker_7,R.drawable.chat_sticker_8,R.drawable.chat_sticker_9,R.drawable.chat_sticker_10,
			R.drawable.chat_sticker_11,R.drawable.chat_sticker_12,R.drawable.chat_sticker_13,R.drawable.chat_sticker_14,
			R.drawable.chat_sticker_15,R.drawable.chat_sticker_16};
	/**
	 * 更新监听器
	 */
	interface UpdateListener{
		/**
		 * 更新触发的回调
		 * @param user 用户
		 * @param friend 朋友
		 */
		void onUpdate(String user,String friend);
	}

	/**
	 * whereArgs fill the ? placeholders in whereClause. It returns the number of rows removed, and
	 * listeners are notified only when that number is above zero.
	 */
	int delete(String whereClause, String[] whereArgs);

	/**
	 * Returns the new row id, or -1 when SQLite rejects the row. A msg_id that is already present
	 * replaces the older row.
	 */
	long insert(ContentValues cv);

	/**
	 * limit is the text of the SQL LIMIT clause, for example "20", and the caller must close the
	 * returned Cursor.
	 */
	Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit);

	int update(ContentValues cv, String whereClause, String[] whereArgs);

	void dropTable();

	/**
	 * Extends BaseColumns to inherit _ID, which becomes the autoincrement primary key of each
	 * friend table.
	 */
	class ChatConstants implements BaseColumns {
		public static final String MSG_ID="msg_id";
		public static final String DIRECTION="direction";
		/**
		 * These two values are what the DIRECTION column stores.
		 */
		public static final int DIRECTION_IN=0;
		public static final int DIRECTION_OUT=1;
		public static final String URL="url";
		public static final String PATH="path";
		public static final String TIME="time";
		public static final String STATE="state";
		public static final String MSG="msg";
		public static final String MSG_TYPE="type";
		public static final String LONGITUDE="longitude";
		public static final String LATITUDE="latitude";
		public static final String REPORT_TIME="reportTime";
		public static final String ADDRESS="address";
		public static final String TITLE="title";
		public static final String CONTENT="content";
		public static final String TARGET="target";
		public static final String CONTENT_URL="contentUrl";
		public static final String LENGTH="length";
	}
}
