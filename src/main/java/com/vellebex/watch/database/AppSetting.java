/*
 * Keeps the app's preferences as one object stored through Hawk under the class's simple name.
 * Each static setter loads the whole object, changes one field and writes the whole object back,
 * so callers never need to save by hand.
 */
package com.vellebex.watch.database;

import com.orhanobut.hawk.Hawk;

/**
 * 本地SP存储app相关设置
 */
@lombok.Data
public class AppSetting {
    /**
     * 消息免打扰
     */
    public boolean isDisturb;
    /**
     * 设置免扰时间
     */
    public String disturbTime = "22:00-06:00";
    /**
     * 声音静音
     */
    public boolean muted;
    /**
     * 地图历史轨迹显示
     */
    public boolean isHisLine;
    /**
     * 手表备注
     */
    public String remark;


    public static AppSetting getSettings() {
        AppSetting settings = Hawk.get(AppSetting.class.getSimpleName());
        // When nothing is stored yet, such as on first run or after reset, a fresh instance is
        // returned. Readers then see disturbTime 22:00-06:00 and false or null for every other
        // field, and nothing is written until a setter runs.
        return settings == null ? new AppSetting() : settings;
    }

    public static boolean isAppDisturb() {
        AppSetting settings = getSettings();
        return settings.isDisturb;
    }

    public static void setAppDisturb(boolean isDisturb) {
        AppSetting settings = getSettings();
        settings.setDisturb(isDisturb);
        // save overwrites the whole stored object, so this read-modify-write keeps the other
        // fields exactly as they were loaded.
        settings.save();
    }


    public static String getAppDisturbTime() {
        AppSetting settings = getSettings();
        return settings.disturbTime;
    }

    public static void setAppDisturbTime(String time) {
        AppSetting settings = getSettings();
        settings.setDisturbTime(time);
        settings.save();
    }

    public static boolean isAppMuted() {
        AppSetting settings = getSettings();
        return settings.muted;
    }

    public static void setAppMuted(boolean muted) {
        AppSetting settings = getSettings();
        settings.setMuted(muted);
        settings.save();
    }

    public static boolean isViewHistoryLine() {
        AppSetting settings = getSettings();
        return settings.isHisLine;
    }

    public static void setAppHisLine(boolean isHistoryLine) {
        AppSetting settings = getSettings();
        settings.setHisLine(isHistoryLine);
        settings.save();
    }


    public static void setAppRemark(String remark) {
        AppSetting settings = getSettings();
        settings.setRemark(remark);
        settings.save();
    }

    /**
     * 重置设置
     */
    public static void reset() {
        // Once the key is gone, the next getSettings call falls back to a default instance.
        Hawk.delete(AppSetting.class.getSimpleName());
    }

    public void save() {
        Hawk.put(AppSetting.class.getSimpleName(), this);
    }
}
