/*
 * Keeps one ChatDatabaseReal per user in a static map and is the entry point for friend wrappers,
 * listeners and closing. createDbWrapper() builds a user's database on first use.
 * registerDbListener(), unregisterDbListener(), closeDatabase() and closeDatabases() only look a
 * database up and do nothing for a user that has none yet. processName() turns account ids into
 * the names used for files, tables and paths.
 */
package com.vellebex.watch.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.vellebex.watch.base.App;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 数据库创建工厂类
 */
public class ChatDbFactory {
	private static final ConcurrentHashMap<String,ChatDatabaseReal> sDbMap;
	static{
		sDbMap=new ConcurrentHashMap<>();
	}
	

	private static ChatDatabaseReal createDatabase(Context ctx,String user){
		// Returns null for a missing context or an empty user, and createDbWrapper() then returns
		// null as well.
		if(ctx==null||TextUtils.isEmpty(user)){
			return null;
		}
		ChatDatabaseReal db=sDbMap.get(user);
		if(db==null){
			// Takes the lock on ChatDatabaseReal.class, the same lock closeAllDatabases() holds,
			// so no database is added to the map while it is being cleared.
			synchronized (ChatDatabaseReal.class) {
				db=sDbMap.get(user);
				if(db==null){
					db=new ChatDatabaseReal(ctx, user);
					sDbMap.put(user, db);
				}
			}
		}
		return db;
	}
	
	/**
	 * 创建数据库聊天封装对象，如果对象已经存在，则直接返回。
	 * @param ctx 应用上下文
	 * @param user 当前用户
	 * @param friend 朋友账号
	 * @return 返回聊天数据存取接口封装对象
	 */
	public static ChatDatabase createDbWrapper(Context ctx,String user,String friend){
		ChatDatabaseReal db=createDatabase(ctx,user);
		if(db!=null){
			return db.createDatabaseWarapper(friend);
		}
		return null;
	}
	
	/**
	 * 注册聊天数据监听器，当聊天数据发生变化的时候回调
	 * @param user 当前用户,即创建的时候所用的用户
	 * @param listener 聊天数据变化监听器
	 */
	public static void registerDbListener(String user ,ChatDatabase.UpdateListener listener){
		// Listeners attach only to an existing database, so createDbWrapper() must have run for
		// this user first.
		ChatDatabaseReal db=sDbMap.get(user);
		if(db!=null){
			db.addListener(listener);
		}
	}
	
	/**
	 * 解除注册在此用户上的聊天数据监听器
	 * @param user 当前账户,即创建的时候所用的用户
	 * @param listener 监听器
	 */
	public static void unregisterDbListener(String user,ChatDatabase.UpdateListener listener){
		ChatDatabaseReal db=sDbMap.get(user);
		if(db!=null){
			db.removeListener(listener);
		}
	}
	
	/**
	 * 关闭数据库存取对象
	 * @param user 当前用户,即创建的时候所用的用户
	 * @param friend 朋友账号
	 */
	public static void closeDatabase(String user,String friend){
		ChatDatabaseReal db=sDbMap.get(user);
		if(db!=null){
			db.closeWrapper(friend);
		}
	}
	
	/**
	 * 关闭底层数据库，等同于调用在此数据库内的所有数据库存取对象的close()方法，关闭后的存取对象
	 * 不能再使用，所以还是建议手动通过closeDatabase()来关闭指定的数据库存取对象
	 * @param user 当前用户,即创建的时候所用的用户
	 */
	public static void closeDatabases(String user){
		ChatDatabaseReal db=sDbMap.get(user);
		if(db!=null){
			// The helper stays in sDbMap with its listeners, so a later createDbWrapper() for this
			// user reuses it.
			db.close();
		}
	}
	
	/**
	 * 关闭所有已创建的数据库并清除其监听器
	 */
	public static void closeAllDatabases(){
		synchronized (ChatDatabaseReal.class) {
			Collection<ChatDatabaseReal> dbs=sDbMap.values();
			for(ChatDatabaseReal db:dbs){
				db.clearListeners();
				db.close();
			}
			sDbMap.clear();
		}
	}

	public static String generateFilePath(String user, String friend) {
		// Builds two directory levels under App.getAppSDDir(): the processed user, then the
		// processed friend.
		return App.getAppSDDir()+"/"+processName(user)+"/"+processName(friend);
	}

	/**
	 * 将账号中的@和.替换为_，用于数据库名、表名和路径
	 */
	public static String processName(String name) {
		return name.replace("@","_").replace(".","_");
	}


}
