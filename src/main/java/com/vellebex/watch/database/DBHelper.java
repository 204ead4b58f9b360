/*
 * Static wrapper around one xUtils DbManager that stores holders (devices), their reported
 * positions and push messages. setup() must run before any other method, because every method
 * reaches the database through getDbManager(), which returns the field that only setup() assigns.
 * Most methods catch exceptions, log them and return null, 0 or nothing instead of throwing. The
 * selected holder is kept as an is_selected flag that getCurrentHolder, setCurrentHolder and
 * delHolder each try to keep on one row. Changes to holders and to the selected holder's position
 * are announced as local broadcasts.
 */
package com.vellebex.watch.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcelable;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.constants.PushMessageType;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.Selector;
import org.xutils.db.converter.ColumnConverter;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.db.sqlite.ColumnDbType;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DBHelper {

    /**
     * Shared DbManager; null until setup() opens the database, and stays null if opening fails, so
     * later calls throw a NullPointerException that their own catch blocks log.
     */
    private static DbManager xDb;

    /**
     * 名字
     */
    private static final String DB_NAME = "com.vellebex.watchfamily";

    // 数据库版本
    private static final int DB_VERSION = 16;

    /**
     * Opens the database with write-ahead logging turned on at each open, and logs each table as
     * it is created. The upgrade listener only adds columns and drops no data.
     */
    public static void setup() {
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setDbOpenListener(db -> db.getDatabase().enableWriteAheadLogging())
                .setDbUpgradeListener((db, oldVersion, newVersion) -> {
                    try {
                        Log.i("onTableUpdate：", "开始升级更新数据库");
                        // Each column is added through its own guarded call, so one failure, such
                        // as a column that already exists, does not skip the columns after it.
                        addColumnSafely(db, HolderPosition.class, HolderPosition.C_HOLDER_STATE);
                        addColumnSafely(db, HolderPosition.class, HolderPosition.C_ACCEPT_TIME);
                        addColumnSafely(db, HolderPosition.class, "old_firmware");
                        addColumnSafely(db, HolderInfo.class, "old_firmware");
                        Log.i("onTableUpdate：", "更新数据库完成");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setTableCreateListener((db, table) -> LogUtil.i("onTableCreated：" + table.getName()));
        // 注册枚举类
        ColumnConverterFactory.registerColumnConverter(PushMessageType.class, new PushMessageConverter());
        // The enum converter is registered before this call, so it is already in place when any
        // PushMessage column is mapped.
        try {
            xDb = x.getDb(daoConfig);
        } catch (DbException e) {
            LogUtil.e("DB", e);
        }
    }

    /**
     * Swallows the DbException from addColumn so the upgrade can go on to the next column.
     */
    private static void addColumnSafely(DbManager db, Class<?> table, String column) {
        try {
            db.addColumn(table, column);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public static DbManager getDbManager() {
        return xDb;
    }

    /**
     * Never returns null: a failed query and a null result both give an empty list.
     */
    public static List<HolderInfo> getHolders() {
        List<HolderInfo> holders = null;
        try {
            holders = getDbManager().findAll(HolderInfo.class);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        if (holders != null) {
            return holders;
        }
        return new ArrayList<>();
    }

    /**
     * Falls back to the first row when no row is flagged, and saves that row as selected, so this
     * read can write to the database. Returns null only when the table is empty or a query fails.
     */
    public static HolderInfo getCurrentHolder() {
        try {
            HolderInfo holder = getDbManager().selector(HolderInfo.class)
                    .where("is_selected", "=", true)
                    .findFirst();
            if (holder == null) {
                holder = getDbManager().selector(HolderInfo.class).findFirst();
                if (holder != null) {
                    holder.selected = true;
                    getDbManager().saveOrUpdate(holder);
                }
            }
            return holder;
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return null;
    }

    /**
     * Clears the flag on every other holder first, then sets it on this one, so no more than one
     * row stays selected. If the second update throws, no row is selected until getCurrentHolder
     * picks the first row. The passed object's own flag is set in memory even when the updates
     * fail.
     */
    public static void setCurrentHolder(HolderInfo holder) {
        if (holder == null) {
            return;
        }
        holder.selected = true;
        try {
            WhereBuilder where = WhereBuilder.b("holder_id", "!=", holder.holderId);
            KeyValue update = new KeyValue("is_selected", false);
            getDbManager().update(HolderInfo.class, where, update);

            where = WhereBuilder.b("holder_id", "=", holder.holderId);
            update = new KeyValue("is_selected", true);
            getDbManager().update(HolderInfo.class, where, update);

            // Sent only after both updates succeed, so listeners reload the new selection.
            LocalBroadcastManager.getInstance(App.getInstance())
                    .sendBroadcast(new Intent("com.vellebex.watchfamily.intent.action.REFRESH_HOLDER"));
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    public static HolderInfo getHolderById(long id) {
        try {
            return getDbManager()
                    .selector(HolderInfo.class)
                    .where("holder_id", "=", id)
                    .findFirst();
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return null;
    }

    /**
     * Matches on the imei column and returns the first match, or null if there is none or the
     * query fails.
     */
    public static HolderInfo getHolderByDeviceId(String imei) {
        try {
            return getDbManager()
                    .selector(HolderInfo.class)
                    .where("imei", "=", imei)
                    .findFirst();
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return null;
    }

    /**
     * Upserts the holder, then broadcasts through the given context. The broadcast is skipped if
     * the save throws.
     */
    public static void updateHolder(Context context, HolderInfo holder) {
        try {
            getDbManager().saveOrUpdate(holder);
            LocalBroadcastManager.getInstance(context)
                    .sendBroadcast(new Intent("com.vellebex.watchfamily.intent.action.REFRESH_HOLDER"));
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * All three drops share one try, so a failure stops the drops after it. AppSetting.reset() is
     * outside the try and runs either way.
     */
    public static void delAllData() {
        try {
            getDbManager().dropTable(HolderInfo.class);
            getDbManager().dropTable(HolderPosition.class);
            getDbManager().dropTable(ChatMessage.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AppSetting.reset();
    }

    /**
     * The promotion uses the passed object's selected flag, not the row that was deleted. If the
     * deleted holder was selected, the first remaining row becomes selected.
     */
    public static void delHolder(HolderInfo holder) {
        try {
            getDbManager().delete(HolderInfo.class, WhereBuilder.b("holder_id", "=", holder.holderId));
            if (holder.selected) {
                HolderInfo newHolder = getDbManager().findFirst(HolderInfo.class);
                if (newHolder != null) {
                    newHolder.selected = true;
                    getDbManager().saveOrUpdate(newHolder);
                }
            }
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * Drops only the holder table, unlike delAllData, and leaves settings alone.
     */
    public static void deleteAllHolder() {
        try {
            getDbManager().dropTable(HolderInfo.class);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    public static void saveHolders(List<HolderInfo> holders) {
        try {
            getDbManager().saveOrUpdate(holders);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    public static void saveHolder(HolderInfo holder) {
        try {
            getDbManager().saveOrUpdate(holder);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * The count decides between replace and a plain save; ordering does not change it. acceptTime
     * is stamped with the current time in milliseconds before writing, and getLastPosition sorts
     * on that value. The LOCATION_CHANGE broadcast carries the position as a Parcelable extra and
     * is sent only when the position belongs to the current holder. getCurrentHolder may itself
     * save a selection.
     */
    public static void savePosition(HolderPosition position) {
        try {
            long count = getDbManager().selector(HolderPosition.class)
                    .where(HolderPosition.C_HOLDER_ID, "=", position.getHolderId())
                    .orderBy(HolderPosition.C_REPORT_TIME, true)
                    .count();
            position.setAcceptTime(System.currentTimeMillis());
            if (count > 0) {
                getDbManager().replace(position);
            } else {
                getDbManager().save(position);
            }
            HolderInfo currentHolder = DBHelper.getCurrentHolder();
            boolean isSelect = currentHolder != null && position != null && currentHolder.getHolderId() == position.getHolderId();
            if (isSelect) {
                Intent intent = new Intent("com.vellebex.watchfamily.intent.action.LOCATION_CHANGE");
                intent.putExtra("POSITION", (Parcelable) position);
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(intent);
            }
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * Bulk variant: saves as given without stamping acceptTime. It sends one LOCATION_CHANGE
     * broadcast with no extra if any position in the list belongs to the current holder.
     */
    public static void savePosition(List<HolderPosition> positions) {
        try {
            getDbManager().save(positions);
            boolean isSelect = false;
            HolderInfo currentHolder = DBHelper.getCurrentHolder();
            if (currentHolder != null && positions != null && !positions.isEmpty()) {
                for (HolderPosition position : positions) {
                    if (currentHolder.getHolderId() == position.getHolderId()) {
                        isSelect = true;
                    }
                }
            }
            if (isSelect) {
                LocalBroadcastManager.getInstance(App.getInstance())
                        .sendBroadcast(new Intent("com.vellebex.watchfamily.intent.action.LOCATION_CHANGE"));
            }
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * Orders by accept_time, descending, so the first row is the position stored locally most
     * recently. The returned value comes from a separate findFirst call on the same selector.
     * Returns null when the holder has no positions or the query fails.
     */
    public static HolderPosition getLastPosition(long holderId) {
        try {
            Selector<HolderPosition> selector = getDbManager()
                    .selector(HolderPosition.class)
                    .where(HolderPosition.C_HOLDER_ID, "=", holderId)
                    .orderBy(HolderPosition.C_ACCEPT_TIME, true);
            List<HolderPosition> positions = selector.findAll();
            HolderPosition position = selector.findFirst();
            return selector.findFirst();
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return null;
    }

    /**
     * Deduplicates on the pair of type value and message_id. If a row with that pair exists, its
     * id is copied onto the incoming object, so saveOrUpdate overwrites that row instead of
     * inserting a second one. For example, an existing row with id 7 and a new message with the
     * same type and message_id make the new message save as row 7.
     */
    public static void savePushMessage(PushMessage pushMessage) {
        try {
            PushMessage message = getDbManager()
                    .selector(PushMessage.class)
                    .where("type", "=", pushMessage.getType().getValue())
                    .and("message_id", "=", pushMessage.getMessageId())
                    .findFirst();
            if (message != null) {
                pushMessage.setId(message.getId());
            }
            getDbManager().saveOrUpdate(pushMessage);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * Sets holderId on every message, then runs the lookup and the save in separate try blocks, so
     * one failing message does not stop the rest. A message whose lookup fails is still saved with
     * whatever id it already holds. The list must not be null, since the loop sits outside any
     * try.
     */
    public static void savePushMessage(List<PushMessage> messages, long holderId) {
        for (PushMessage message : messages) {
            message.setHolderId(holderId);

            try {
                PushMessage message1 = getDbManager()
                        .selector(PushMessage.class)
                        .where("type", "=", message.getType().getValue())
                        .and("message_id", "=", message.getMessageId())
                        .findFirst();
                if (message1 != null) {
                    message.setId(message1.getId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                getDbManager().saveOrUpdate(message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Matches message_id alone, whatever the type, so every row with that id gets the new state.
     * Returns the number of updated rows, or 0 on error.
     */
    public static long updatePushMessageState(long messageId, int state) {
        try {
            WhereBuilder where = WhereBuilder.b("message_id", "=", messageId);
            KeyValue stateValue = new KeyValue("state", state);
            return getDbManager().update(PushMessage.class, where, stateValue);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return 0;
    }

    /**
     * Returns the number of deleted rows, or 0 on error. It matches message_id across all types.
     */
    public static long deletePushMessageByMessageId(long messageId) {
        try {
            return getDbManager().delete(PushMessage.class, WhereBuilder.b("message_id", "=", messageId));
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return 0L;
    }

    public static long deletePushMessageByHolderId(long holderId) {
        try {
            return getDbManager().delete(PushMessage.class, WhereBuilder.b("holder_id", "=", holderId));
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return 0L;
    }

    /**
     * Deletes every row but keeps the table, unlike the dropTable calls above.
     */
    public static void clearPushMessage() {
        try {
            getDbManager().delete(PushMessage.class);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
    }

    /**
     * Returns up to limit messages of one holder, newest date first. Unlike getHolders, it returns
     * null on error rather than an empty list.
     */
    public static List<PushMessage> getPushMessageLimit(long holderId, int limit) {
        try {
            return getDbManager()
                    .selector(PushMessage.class)
                    .where("holder_id", "=", holderId)
                    .orderBy("date", true)
                    .limit(limit)
                    .findAll();
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return null;
    }

    /**
     * Unread means isRead = 0, the value that both makePushMessageAsRead overloads overwrite with
     * 1.
     */
    public static long countUnreadPushMessage(long holderId) {
        try {
            return getDbManager().selector(PushMessage.class)
                    .where("holder_id", "=", holderId)
                    .and("isRead", "=", 0)
                    .count();
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return 0;
    }

    public static long makePushMessageAsRead(long holderId) {
        try {
            WhereBuilder where = WhereBuilder.b("holder_id", "=", holderId);
            KeyValue isRead = new KeyValue("isRead", 1);
            return getDbManager().update(PushMessage.class, where, isRead);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return 0;
    }

    /**
     * Marks only the rows whose date column equals the given string exactly.
     */
    public static long makePushMessageAsRead(String date, long holderId) {
        try {
            WhereBuilder where = WhereBuilder.b("holder_id", "=", holderId).and("date", "=", date);
            KeyValue isRead = new KeyValue("isRead", 1);
            return getDbManager().update(PushMessage.class, where, isRead);
        } catch (Exception ex) {
            LogUtil.e("DB", ex);
        }
        return 0;
    }

    /**
     * Stores a PushMessageType as its integer getValue() in an INTEGER column and reads it back
     * with valueOf on that integer. This is why savePushMessage queries the type column with
     * getValue().
     */
    private static class PushMessageConverter implements ColumnConverter<PushMessageType> {

        @Override
        public PushMessageType getFieldValue(Cursor cursor, int i) {
            return PushMessageType.valueOf(cursor.getInt(i));
        }

        @Override
        public Object fieldValue2DbValue(PushMessageType messageType) {
            return messageType.getValue();
        }

        @Override
        public ColumnDbType getColumnDbType() {
            return ColumnDbType.INTEGER;
        }
    }

}
