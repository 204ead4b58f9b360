package com.vellebex.watch.bean;

import android.content.Context;
import android.widget.ImageView;

import com.vellebex.utils.ImageUtils;
import com.vellebex.utils.StringUtil;
import com.vellebex.watchfamily.R;

import java.io.Serializable;

/**
 * 手表详情.
 */
public class HolderDetailDTO implements Serializable {

    /** 设备ID. */
    private long deviceId;

    /** 手表ID. */
    private long holderId;

    /** 绑定ID. */
    private long monitorId;

    /** 头像的URL. */
    private String avatar;

    /** 头像full_url. */
    private String fullAvatar;

    /** 生日. */
    private String birthday;

    /** 年级. */
    private String grade;

    /** 手表串号. */
    private String imei;

    /** 是否是管理员. */
    private boolean isAdmin;

    /** 昵称. */
    private String name;

    /** 二维码. */
    private String qrcode;

    /** 定位频率. */
    private int frequency;

    /** 时区. */
    private String timeZone;

    /** SIM. */
    private String sim;

    /** 手表类型. */
    private String deviceType;

    /** 语音类型. */
    private int audioTypes;

    /** 手表关系. */
    private String relation;

    /** 短信通道. */
    private String channelSms;

    /** 播放开关. */
    private int isPlayswitch;

    /** 性别. */
    private String gender;

    /** 身高. */
    private String height;

    /** 体重. */
    private String weight;

    /** 是否运动超时提醒. */
    private String isMoveRemind;

    /**
     * Gets the time zone.
     * 
     * @return the time zone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Sets the time zone.
     * 
     * @param timeZone the new time zone
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Gets the channel sms.
     * 
     * @return the channel sms
     */
    public String getChannelSms() {
        return channelSms;
    }

    /**
     * Sets the channel sms.
     * 
     * @param channelSms the new channel sms
     */
    public void setChannelSms(String channelSms) {
        this.channelSms = channelSms;
    }

    /**
     * Gets the audio types.
     * 
     * @return the audio types
     */
    public int getAudioTypes() {
        return audioTypes;
    }

    /**
     * Sets the audio types.
     * 
     * @param audioTypes the new audio types
     */
    public void setAudioTypes(int audioTypes) {
        this.audioTypes = audioTypes;
    }

    /**
     * Gets the relation.
     * 
     * @return the relation
     */
    public String getRelation() {
        return relation;
    }

    /**
     * Sets the relation.
     * 
     * @param relation the new relation
     */
    public void setRelation(String relation) {
        this.relation = relation;
    }

    /**
     * Gets the checks if is move remind.
     * 
     * @return the checks if is move remind
     */
    public String getIsMoveRemind() {
        return isMoveRemind;
    }

    /**
     * Sets the checks if is move remind.
     * 
     * @param isMoveRemind the new checks if is move remind
     */
    public void setIsMoveRemind(String isMoveRemind) {
        this.isMoveRemind = isMoveRemind;
    }

    /**
     * Gets the gender.
     * 
     * @return the gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * Sets the gender.
     * 
     * @param gender the new gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Gets the height.
     * 
     * @return the height
     */
    public String getHeight() {
        return height;
    }

    /**
     * Sets the height.
     * 
     * @param height the new height
     */
    public void setHeight(String height) {
        this.height = height;
    }

    /**
     * Gets the weight.
     * 
     * @return the weight
     */
    public String getWeight() {
        return weight;
    }

    /**
     * Sets the weight.
     * 
     * @param weight the new weight
     */
    public void setWeight(String weight) {
        this.weight = weight;
    }

    /**
     * Gets the checks if is playswitch.
     * 
     * @return the checks if is playswitch
     */
    public int getIsPlayswitch() {
        return isPlayswitch;
    }

    /**
     * Sets the playswitch.
     * 
     * @param isPlayswitch the new playswitch
     */
    public void setIsPlayswitch(int isPlayswitch) {
        this.isPlayswitch = isPlayswitch;
    }

    /**
     * Gets the device type.
     * 
     * @return the device type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * Sets the device type.
     * 
     * @param deviceType the new device type
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Gets the frequency.
     * 
     * @return the frequency
     */
    public int getFrequency() {
        return frequency;
    }

    /**
     * Sets the frequency.
     * 
     * @param frequency the new frequency
     */
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    /**
     * Gets the avatar.
     * 
     * @return the avatar
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * Sets the avatar.
     * 
     * @param avatar the new avatar
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * Gets the full avatar.
     * 
     * @return the full avatar
     */
    public String getFullAvatar() {
        return fullAvatar;
    }

    /**
     * Sets the full avatar.
     * 
     * @param fullAvatar the new full avatar
     */
    public void setFullAvatar(String fullAvatar) {
        this.fullAvatar = fullAvatar;
    }

    /**
     * Gets the birthday.
     * 
     * @return the birthday
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * Sets the birthday.
     * 
     * @param birthday the new birthday
     */
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Gets the grade.
     * 
     * @return the grade
     */
    public String getGrade() {
        return grade;
    }

    /**
     * Sets the grade.
     * 
     * @param grade the new grade
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Gets the device id.
     * 
     * @return the device id
     */
    public long getDeviceId() {
        return deviceId;
    }

    /**
     * Sets the device id.
     * 
     * @param deviceId the new device id
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Gets the holder id.
     * 
     * @return the holder id
     */
    public long getHolderId() {
        return holderId;
    }

    /**
     * Sets the holder id.
     * 
     * @param holderId the new holder id
     */
    public void setHolderId(long holderId) {
        this.holderId = holderId;
    }

    /**
     * Gets the monitor id.
     * 
     * @return the monitor id
     */
    public long getMonitorId() {
        return monitorId;
    }

    /**
     * Sets the monitor id.
     * 
     * @param monitorId the new monitor id
     */
    public void setMonitorId(long monitorId) {
        this.monitorId = monitorId;
    }

    /**
     * Gets the imei.
     * 
     * @return the imei
     */
    public String getImei() {
        return imei;
    }

    /**
     * Sets the imei.
     * 
     * @param imei the new imei
     */
    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Checks if is admin.
     * 
     * @return true, if is admin
     */
    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Sets the admin.
     * 
     * @param admin the new admin
     */
    public void setAdmin(boolean admin) {
        this.isAdmin = admin;
    }

    /**
     * Gets the name.
     * 
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the qrcode.
     * 
     * @return the qrcode
     */
    public String getQrcode() {
        return qrcode;
    }

    /**
     * Sets the qrcode.
     * 
     * @param qrcode the new qrcode
     */
    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    /**
     * Gets the sim.
     * 
     * @return the sim
     */
    public String getSim() {
        return sim;
    }

    /**
     * Sets the sim.
     * 
     * @param sim the new sim
     */
    public void setSim(String sim) {
        this.sim = sim;
    }

    /**
     * Checks if is boy; an unset gender counts as boy.
     * 
     * @return true, if is boy
     */
    public boolean isBoy() {
        // A null gender counts as boy, so a default avatar is always chosen.
        if (gender == null) {
            return true;
        }
        // Matches only "male" or the Chinese character for male, case-sensitive; any other value,
        // including "Male", counts as girl.
        return (gender.equals("male") || gender.equals("\u7537"));
    }

    /**
     * Show head on image view.
     * 
     * @param context the context
     * @param iv the iv
     */
    public void showHeadOnImageView(Context context, ImageView iv) {
        // Falls back to a bundled drawable when fullAvatar is null or empty, chosen by isBoy; the
        // relative avatar field is not consulted.
        if (StringUtil.isEmpty(getFullAvatar())) {
            if (isBoy()) {
                iv.setImageResource(R.drawable.avatar_1_holder_boy);
            } else {
                iv.setImageResource(R.drawable.avatar_1_holder_girl);
            }
        } else {
            ImageUtils.displayImage(context, iv, getFullAvatar());
        }
    }

    /**
     * Gets the details.
     * 
     * @return the details
     */
    public String getDetails() {
        // Fields are joined by commas with no escaping, so a comma inside any value shifts every
        // later position; nulls appear as the text "null".
        return getAvatar() + "," + getName() + "," + getBirthday() + "," + getSim() + "," + isAdmin() + "," + getFrequency() + "," + getIsPlayswitch() + ","
                + getMonitorId() + "," + getImei() + "," + getGender() + "," + getHeight() + "," + getWeight() + "," + getGrade() + "," + getRelation();
    }

    /**
     * Gets the details1.
     * 
     * @return the details1
     */
    public String getDetails1() {
        // Differs from getDetails by inserting isMoveRemind before relation and appending audio
        // type and SMS channel, so positions after grade are not the same in both strings.
        return getAvatar() + "," + getName() + "," + getBirthday() + "," + getSim() + "," + isAdmin() + "," + getFrequency() + "," + getIsPlayswitch() + ","
                + getMonitorId() + "," + getImei() + "," + getGender() + "," + getHeight() + "," + getWeight() + "," + getGrade() + "," + getIsMoveRemind()
                + "," + getRelation() + "," + getAudioTypes() + "," + getChannelSms();
    }

    /**
     * From.
     * 
     * @param holderInfo the holder info
     * @return the holder detail dto
     */
    public static HolderDetailDTO from(HolderInfo holderInfo) {
        // holderInfo must not be null. fullAvatar, timeZone, qrcode, deviceId, isPlayswitch and
        // isMoveRemind are not copied and keep their defaults.
        HolderDetailDTO dto = new HolderDetailDTO();
        dto.avatar = holderInfo.getAvatar();
        dto.birthday = holderInfo.getBirthday();
        dto.grade = holderInfo.getGrade();
        dto.weight = holderInfo.getWeight();
        dto.height = holderInfo.getHeight();
        dto.holderId = holderInfo.getHolderId();
        dto.monitorId = holderInfo.getMonitorId();
        dto.imei = holderInfo.getImei();
        dto.isAdmin = holderInfo.isAdmin();
        // The holder's name and sex map onto name and gender here.
        dto.name = holderInfo.getHolderName();
        dto.sim = holderInfo.getSim();
        dto.frequency = holderInfo.getFrequency();
        dto.deviceType = holderInfo.getDevicetype();
        dto.channelSms = holderInfo.getChannelSms();
        dto.gender = holderInfo.getSex();
        dto.relation = holderInfo.getRelation();
        dto.audioTypes = holderInfo.getAudioTypes();
        return dto;
    }

    /**
     * Copy to.
     * 
     * @param holderInfo the holder info
     */
    public void copyTo(HolderInfo holderInfo) {
        // Not the exact reverse of from: avatar, deviceType, channelSms and relation are not
        // written back, and fullAvatar is written even though from never reads it.
        holderInfo.setBirthday(getBirthday());
        holderInfo.setGrade(getGrade());
        holderInfo.setWeight(getWeight());
        holderInfo.setHeight(getHeight());
        holderInfo.setHolderId(getHolderId());
        holderInfo.setMonitorId(getMonitorId());
        holderInfo.setImei(getImei());
        holderInfo.setAdmin(isAdmin());
        holderInfo.setHolderName(getName());
        holderInfo.setSim(getSim());
        holderInfo.setFrequency(getFrequency());
        holderInfo.setSex(getGender());
        holderInfo.setAudioTypes(getAudioTypes());
        // A null or empty fullAvatar here overwrites whatever the target held.
        holderInfo.setFullAvatar(getFullAvatar());

    }

    @Override
    public String toString() {
        // audioTypes is printed inside quotes although it is an int.
        return "HolderDetailDTO{" + "deviceId=" + deviceId + ", holderId=" + holderId + ", monitorId=" + monitorId + ", avatar='" + avatar + '\''
                + ", fullAvatar='" + fullAvatar + '\'' + ", birthday='" + birthday + '\'' + ", grade='" + grade + '\'' + ", imei='" + imei + '\'' + ", isAdmin="
                + isAdmin + ", name='" + name + '\'' + ", qrcode='" + qrcode + '\'' + ", frequency=" + frequency + ", timeZone='" + timeZone + '\'' + ", sim='" + sim
                + '\'' + ", deviceType='" + deviceType + '\'' + ", audioTypes='" + audioTypes + '\'' + ", relation='" + relation + '\'' + ", channelSms='" + channelSms
                + '\'' + ", isPlayswitch=" + isPlayswitch + ", gender='" + gender + '\'' + ", height='" + height + '\'' + ", weight='" + weight + '\''
                + ", isMoveRemind='" + isMoveRemind + '\'' + '}';
    }
}
