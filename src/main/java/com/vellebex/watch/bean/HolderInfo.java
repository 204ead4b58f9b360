/*
 * Describes one watch holder both as an xUtils database row in the holder_info table and as a flat
 * record that can be exported two ways: getContentValues fills a ContentValues keyed by the F_
 * names, and toJson builds a JSON string under the same keys. Most accessors pass fields straight
 * through, but several pairs share state. getGender/getSex and setGender/setSex all use gender.
 * getLocationOff and getOldFirmware both read locationOff, and isSelected/isSelect read the same
 * selected flag. gender also drives isBoy, which together with the device type picks the default
 * avatar drawable in both showHeadOnImageView variants when no full avatar is set.
 */
package com.vellebex.watch.bean;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.constants.DeviceAdapter;
import com.vellebex.watchfamily.R;

import java.io.Serializable;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = HolderInfo.TABLE_NAME)
public class HolderInfo implements Serializable {
    /**
     * Fixed serial version id: Java serialization compares it when reading, so changing it makes
     * data serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 5599126479062783752L;
    public static final String TABLE_NAME = "holder_info";
    public static final String C_HOLDER_ID = "holder_id";
    public static final String C_MONITOR_ID = "monitor_id";
    public static final String C_SIM = "sim";
    public static final String C_IS_ADMIN = "is_admin";
    public static final String C_IMEI = "imei";
    public static final String C_AVATAR = "avatar";
    public static final String C_FULL_AVATAR = "full_avatar";
    public static final String C_NAME = "name";
    public static final String C_SELECTED = "is_selected";
    public static final String C_DEVICE_ID = "device_id";
    public static final String C_RELATION = "relation";
    public static final String C_HEIGHT = "height";
    public static final String C_GRADE = "grade";
    public static final String C_WEIGHT = "weight";
    public static final String C_GENDER = "gender";
    public static final String C_IS_MOVE_REMIND = "is_move_remind";
    public static final String C_AUDIO_TYPES = "audio_types";
    public static final String C_BIRTHDAY = "birthday";
    public static final String C_LAST_ACTIVITY_DATE = "last_activity_date";
    public static final String C_REPORT_TIME = "report_time";
    public static final String C_LATITUDE = "latitude";
    public static final String C_LONGITUDE = "longitude";
    public static final String C_LOCATION_MODE = "location_mode";
    public static final String C_ADDRESS = "address";
    public static final String C_ELECTRICITY = "electricity";
    public static final String C_MCC = "mcc";
    public static final String C_DEVICE_TYPE = "deviceType";
    public static final String C_FREQUENCY = "frequency";
    public static final String C_CHANNEL_SMS = "channel_sms";
    public static final String C_TIMEZONE = "timeZone";
    public static final String C_OLD_FIRMWARE = "old_firmware";
    public static final String C_QRCODE = "qrcode";
    public static final String C_BIND_CODE = "bind_code";
    public static final String C_SALE_CHANNEL = "sale_channel";
    public static final String C_ACCURACY = "accuracy";
    public static final String C_ANSWER = "answer";

    // json
    public static final String F_HOLDER_ID = "holderId";
    /**
     * Export keys used by both getContentValues and toJson; some equal their C_ twin (sim, imei,
     * relation, height) while others differ, for example holderId against holder_id, so the two
     * sets cannot be swapped for each other.
     */
    public static final String F_MONITOR_ID = "monitorId";
    public static final String F_SIM = "sim";
    public static final String F_ADMIN = "admin";
    public static final String F_IMEI = "imei";
    public static final String F_AVATAR = "avatar";
    public static final String F_FULLAVATAR = "fullAvatar";
    public static final String F_HOLDER_NAME = "holderName";
    public static final String F_CHOOSE = "choose";
    public static final String F_RELATION = "relation";
    public static final String F_HEIGHT = "height";
    public static final String F_GRADE = "grade";
    public static final String F_WEIGHT = "weight";
    public static final String F_SEX = "sex";
    public static final String F_TYPE = "deviceType";
    public static final String F_FREQUENCY = "frequency";
    public static final String F_ISMOVEREMIND = "isMoveRemind";
    public static final String F_BIRTHAY = "birthday";
    public static final String F_STARTHOURS = "starthours";
    public static final String F_ENDHOURS = "endhours";
    public static final String F_CHANNEL_SMS = "channelSms";
    public static final String F_TIME_ZONE = "timeZone";
    public static final String F_STATICOPEN = "staticopen";
    public static final String F_OLD_FIRMWARE = "old_firmware";
    /**
     * isBoy compares gender only against SEX_MALE and one other male literal, so SEX_FEMALE or any
     * other text counts as not male.
     */
    public static final String SEX_FEMALE = "woman";
    public static final String SEX_MALE = "male";
    /**
     * Primary key with autoGen = false, so xUtils does not assign it: the row takes whatever
     * holderId holds, which is 0 if it was never set.
     */
    @Column(name = C_HOLDER_ID, isId = true, autoGen = false)
    public long holderId;
    @Column(name = C_FREQUENCY)
    public int frequency;
    @Column(name = C_MONITOR_ID)
    public long monitorId;
    @Column(name = C_SIM)
    private String sim;
    /**
     * Stored as an int; isAdmin() treats only 1 as admin, setAdmin writes 1 or 0, and setIsAdmin
     * stores any raw number unchanged, so setIsAdmin(2) makes isAdmin() return false.
     */
    @Column(name = C_IS_ADMIN)
    private int isAdmin;
    @Column(name = C_RELATION)
    private String relation;
    @Column(name = C_HEIGHT)
    private String height;
    @Column(name = C_GRADE)
    private String grade;
    @Column(name = C_WEIGHT)
    private String weight;
    /**
     * Shared by getGender/setGender and getSex/setSex; a null value here makes isBoy return true.
     */
    @Column(name = C_GENDER)
    private String gender;
    @Column(name = C_DEVICE_TYPE)
    private String deviceType;
    @Column(name = C_NAME)
    private String holderName;
    @Column(name = C_AVATAR)
    private String avatar;
    /**
     * Full avatar URL; when it is empty, showHeadOnImageView shows a bundled drawable instead of
     * loading it. toJson exports it, but getContentValues writes only avatar.
     */
    @Column(name = C_FULL_AVATAR)
    private String fullAvatar;
    /**
     * Exported by getContentValues under F_TIME_ZONE but not by toJson.
     */
    @Column(name = C_TIMEZONE)
    private String timeZone;
    /**
     * Read by isAutoAnswer(): 1 means auto-answer.
     */
    @Column(name = C_ANSWER)
    public int answer;
    @Column(name = C_DEVICE_ID)
    public String deviceId;
    @Column(name = C_BIND_CODE)
    public String bindCode;
    @Column(name = C_AUDIO_TYPES)
    public int audioTypes;

    public void setAudioTypes(int audioTypes) {
        this.audioTypes = audioTypes;
    }

    public void setBindCode(String bindCode) {
        this.bindCode = bindCode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsAdmin(int isAdmin) {
        this.isAdmin = isAdmin;
    }

    /**
     * Writes the same locationOff field as setOldFirmware, so whichever of the two setters runs
     * last wins.
     */
    public void setLocationOff(int locationOff) {
        this.locationOff = locationOff;
    }

    /**
     * Same effect as setSelect: both write the public selected field that isSelected and isSelect
     * read and that is stored in is_selected.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBindCode() {
        return bindCode;
    }

    public int getAudioTypes() {
        return audioTypes;
    }

    @Column(name = C_IS_MOVE_REMIND)
    private boolean isMoveRemind;

    @Column(name = C_SELECTED)
    public boolean selected;

    /**
     * Column named by a literal with the same text as C_IMEI.
     */
    @Column(name = "imei")
    public String imei;

    @Column(name = C_BIRTHDAY)
    private String birthday;

    /**
     * These column literals have the same text as the matching F_ export keys, so the stored
     * column and the exported key share one spelling.
     */
    @Column(name = "staticopen")
    private boolean staticOpen;

    @Column(name = "starthours")
    private String startHours;

    @Column(name = "endhours")
    private String endHours;

    @Column(name = "channelSms")
    private String channelSms;

    // stored in the old_firmware column
    @Column(name = C_OLD_FIRMWARE)
    private int locationOff;

    @Column(name = C_SALE_CHANNEL)
    private String saleChannel;

    public boolean isSelected() {
        return selected;
    }

    public int getIsAdmin() {
        return isAdmin;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Returns the same value as getOldFirmware, since both read locationOff.
     */
    public int getLocationOff() {
        return locationOff;
    }


    public String getSaleChannel() {
        return saleChannel;
    }

    public void setSaleChannel(String saleChannel) {
        this.saleChannel = saleChannel;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * Stored in the mcc column, but getContentValues, toJson and toString do not include it.
     */
    @Column(name = C_MCC)
    private String mcc;

    /**
     * Only answer == 1 is auto-answer; every other value is not.
     */
    public boolean isAutoAnswer() {
        return this.answer == 1;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Gives "0" for a null channelSms, so both exports carry "0" instead of a missing value, while
     * toString still prints null.
     */
    public String getChannelSms() {
        return channelSms == null ? "0" : channelSms;
    }

    public void setChannelSms(String channelSms) {
        this.channelSms = channelSms;
    }

    public boolean isStaticOpen() {
        return staticOpen;
    }

    public void setStaticOpen(boolean staticopen) {
        this.staticOpen = staticopen;
    }

    public String getStartHours() {
        return startHours;
    }

    public void setStartHours(String startHours) {
        this.startHours = startHours;
    }

    public String getEndHours() {
        return endHours;
    }

    public void setEndHours(String endHours) {
        this.endHours = endHours;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Alias of getGender; the F_SEX entry in both exports reads through here.
     */
    public String getSex() {
        return gender;
    }

    public void setSex(String sex) {
        this.gender = sex;
    }

    public String getFullAvatar() {
        return fullAvatar;
    }

    public void setFullAvatar(String fullAvatar) {
        this.fullAvatar = fullAvatar;
    }


    /**
     * True for a null gender, for SEX_MALE, or for the Chinese literal for male. Every other value
     * counts as not a boy, including an empty string and SEX_FEMALE. The checks use exact equals,
     * so "Male" or "male " also give false.
     */
    public boolean isBoy() {
        return gender == null || gender.equals(SEX_MALE) || gender.equals("男");
    }

    public String getDevicetype() {
        return deviceType;
    }

    public void setDevicetype(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isMoveRemind() {
        return isMoveRemind;
    }

    public void setIsMoveRemind(boolean isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    /**
     * Keys are the F_ export names, not the C_ column names; for example the id goes under
     * holderId, not holder_id. holderId and monitorId are concatenated into decimal strings, so
     * 1024 becomes "1024". admin, choose, isMoveRemind and staticopen go in as Booleans, and a
     * null string field is put as a null entry.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put(F_HOLDER_ID, getHolderId() + "");
        values.put(F_FREQUENCY, getFrequency());
        values.put(F_HOLDER_NAME, getHolderName());
        values.put(F_AVATAR, getAvatar());
        values.put(F_MONITOR_ID, getMonitorId() + "");
        values.put(F_CHOOSE, isSelect());
        values.put(F_SIM, getSim());
        // Collapses the int to a Boolean: 1 gives true, and 0 or any other number gives false.
        values.put(F_ADMIN, isAdmin());
        values.put(F_IMEI, getImei());
        values.put(F_TYPE, getDevicetype());
        values.put(F_SEX, getSex());
        values.put(F_RELATION, getRelation());
        values.put(F_HEIGHT, getHeight());
        values.put(F_GRADE, getGrade());
        values.put(F_WEIGHT, getWeight());
        values.put(F_ISMOVEREMIND, isMoveRemind());
        values.put(F_BIRTHAY, getBirthday());
        values.put(F_STATICOPEN, isStaticOpen());
        values.put(F_STARTHOURS, getStartHours());
        values.put(F_ENDHOURS, getEndHours());
        values.put(F_CHANNEL_SMS, getChannelSms());
        values.put(F_TIME_ZONE, getTimeZone());
        // Exports locationOff under the old_firmware key; this is the same value getLocationOff
        // returns.
        values.put(F_OLD_FIRMWARE, getOldFirmware());
        return values;
    }

    public boolean isAdmin() {
        return isAdmin == 1;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin ? 1 : 0;
    }

    public boolean isSelect() {
        return selected;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHolderName() {
        return holderName;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public long getHolderId() {
        return holderId;
    }

    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    public long getMonitorId() {
        return monitorId;
    }

    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    /**
     * There is no separate oldFirmware field: this reads locationOff, so it always agrees with
     * getLocationOff.
     */
    public int getOldFirmware() {
        return locationOff;
    }

    public void setOldFirmware(int oldFirmware) {
        this.locationOff = oldFirmware;
    }

    /**
     * If StringUtil.isEmpty reports the full avatar as empty, one of four bundled drawables is
     * chosen by two tests: DeviceAdapter.isOldManDevice on the device type first, then isBoy. A
     * null gender on a device that fails the first test therefore yields the boy avatar. Otherwise
     * ImageUtils loads the full avatar URL into the view.
     */
    public void showHeadOnImageView(Context context, ImageView iv) {
        if (StringUtil.isEmpty(getFullAvatar())) {
            if (DeviceAdapter.isOldManDevice(getDevicetype())) {
                if (isBoy()) {
                    iv.setImageResource(R.drawable.avator_old_male);
                } else {
                    iv.setImageResource(R.drawable.avator_old_female);
                }
            } else if (isBoy()) {
                iv.setImageResource(R.drawable.avatar_1_holder_boy);
            } else {
                iv.setImageResource(R.drawable.avatar_1_holder_girl);
            }
        } else {
            ImageUtils.displayImage(context, iv, getFullAvatar());
        }
    }


    /**
     * Chooses the same drawable as the two-argument version; with a URL, the callback goes to
     * ImageUtils and the URL is logged. Any Exception raised inside, including one from the
     * callback, is caught and logged under the tag showHeadOnImageView rather than passed to the
     * caller.
     */
    public void showHeadOnImageView(Context context, ImageView iv, final ImageUtils.ImageLoadCallback<ImageView> callback) {
        try {
            if (StringUtil.isEmpty(getFullAvatar())) {
                if (DeviceAdapter.isOldManDevice(deviceType)) {
                    if (isBoy()) {
                        iv.setImageResource(R.drawable.avator_old_male);
                    } else {
                        iv.setImageResource(R.drawable.avator_old_female);
                    }
                } else {
                    if (isBoy()) {
                        iv.setImageResource(R.drawable.avatar_1_holder_boy);
                    } else {
                        iv.setImageResource(R.drawable.avatar_1_holder_girl);
                    }
                }
                // Runs only on the drawable path, after the image is set, so the view already
                // shows the default when the callback sees the failure; the two null arguments
                // carry no error details.
                callback.onLoadFailed(iv, null, null);
            } else {
                ImageUtils.displayImage(context, iv, getFullAvatar(), callback);
                LogUtil.d(getFullAvatar());
            }
        } catch (Exception e) {
            Log.e("showHeadOnImageView", "Exception ====> " + e.toString());
        }
    }

    /**
     * Writes the same F_ keys as getContentValues plus fullAvatar, but leaves out timeZone and
     * old_firmware; holderId and monitorId stay numbers here rather than strings. Android's
     * JSONObject drops a key whose value is null, so unset string fields are absent from the
     * output, while channelSms always appears because its getter defaults to "0".
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(F_HOLDER_ID, getHolderId());
            jsonObject.put(F_FREQUENCY, getFrequency());
            jsonObject.put(F_HOLDER_NAME, getHolderName());
            jsonObject.put(F_AVATAR, getAvatar());
            jsonObject.put(F_FULLAVATAR, getFullAvatar());
            jsonObject.put(F_MONITOR_ID, getMonitorId());
            jsonObject.put(F_CHOOSE, isSelect());
            jsonObject.put(F_SIM, getSim());
            jsonObject.put(F_ADMIN, isAdmin());
            jsonObject.put(F_IMEI, getImei());
            jsonObject.put(F_TYPE, getDevicetype());
            jsonObject.put(F_SEX, getSex());
            jsonObject.put(F_RELATION, getRelation());
            jsonObject.put(F_HEIGHT, getHeight());
            jsonObject.put(F_GRADE, getGrade());
            jsonObject.put(F_WEIGHT, getWeight());
            jsonObject.put(F_ISMOVEREMIND, isMoveRemind());
            jsonObject.put(F_BIRTHAY, getBirthday());
            jsonObject.put(F_STATICOPEN, isStaticOpen());
            jsonObject.put(F_STARTHOURS, getStartHours());
            jsonObject.put(F_ENDHOURS, getEndHours());
            jsonObject.put(F_CHANNEL_SMS, getChannelSms());
        } catch (Exception e) {
            // On a JSONException the stack trace is printed, and any keys added before the failure
            // are still returned in the string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Debug text: it prints the raw channelSms and the int isAdmin, so it can differ from the
     * exported values, and it omits locationOff and mcc.
     */
    @Override
    public String toString() {
        return "HolderInfo{" +
                "holderId=" + holderId +
                ", frequency=" + frequency +
                ", holderName='" + holderName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", fullAvatar='" + fullAvatar + '\'' +
                ", monitorId=" + monitorId +
                ", select=" + selected +
                ", sim='" + sim + '\'' +
                ", isAdmin=" + isAdmin +
                ", imei='" + imei + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", gender='" + gender + '\'' +
                ", height='" + height + '\'' +
                ", weight='" + weight + '\'' +
                ", grade='" + grade + '\'' +
                ", relation='" + relation + '\'' +
                ", birthday='" + birthday + '\'' +
                ", isMoveRemind='" + isMoveRemind + '\'' +
                ", audioTypes='" + audioTypes + '\'' +
                ", staticOpen='" + staticOpen + '\'' +
                ", startHours='" + startHours + '\'' +
                ", endHours='" + endHours + '\'' +
                ", channelSms='" + channelSms + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", answer=" + answer +
                ", saleChannel='" + saleChannel + '\'' +
                '}';
    }
}
