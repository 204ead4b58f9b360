/*
 * Turns the app's operations on accounts, bound devices and their wearers, contacts, SOS numbers,
 * fences, alarms, chat, photos, sport and health data and push messages into HTTP requests. Nearly
 * every method builds a new HashMap of request fields and passes it to the inherited doRequest
 * together with an ApiEnum endpoint, the caller's callback and an optional tag. Many ids and flags
 * are converted to text first, but some are put in as boxed numbers or booleans. A few paths
 * differ: the image verify code goes through doFileRequest, record download goes through
 * FileApi.downloadFile, and the address lookup sends its own GET through xUtils. No state is kept
 * between calls, and the methods that return the xUtils Cancelable let a caller abort a request
 * that is still running.
 */
package com.vellebex.watch.http;

import android.os.Build;
import android.text.TextUtils;

import com.vellebex.utils.JsonUtil;
import com.vellebex.utils.StringUtil;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.AlarmInfoDTO;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.CurriculumDTO;
import com.vellebex.watch.bean.HolderDetailDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.HolderMembersForBaby2;
import com.vellebex.watch.bean.MedeniceInfoDTO;
import com.vellebex.watch.bean.VolumeInfoDTO;
import com.vellebex.watch.bean.WatchFriendDTO;
import com.vellebex.watch.bean.WiFiInfo;
import com.vellebex.watch.database.PushMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Static helpers only; each call owns its own parameter map, so concurrent calls share nothing in
 * this class. The map keys are the server's field names, and several differ from the Java
 * parameter names, so check each put when renaming.
 */
public class SWHttpApi extends BaseApi {

	/**
	 * memberId goes out as decimal text; the appId and token keys are always present, each holding
	 * an empty string.
	 */
	public static void initToken(Callback callback, long memberId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("appId", "");
		params.put("token", "");

		doRequest(ApiEnum.INIT_TOKEN, params, callback, null);
	}

	/**
	 * The six arguments go out unchanged under keys of the same name, so a null argument becomes a
	 * null map value, and what doRequest does with it is decided there.
	 */
	public static void register(Callback callback, String mobile, String nickName,
			String tel, String password, String code, String key) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("nickName", nickName);
		params.put("mobile", mobile);
		params.put("tel", tel);
		params.put("password", password);
		params.put("code", code);
		params.put("key", key);
		doRequest(ApiEnum.REGISTER, params, callback, null);
	}
	/**
	 * Goes through doFileRequest rather than doRequest, which is why the callback is xUtils' own
	 * CommonCallback and not this package's Callback type.
	 */
	public static void requestVerifyCode(org.xutils.common.Callback.CommonCallback callback, String key){
		Map< String, Object> params = new HashMap<String, Object>();
		params.put("key", key);
		doFileRequest(ApiEnum.GET_IMAGE_VERIFY_CODE, params, callback, null);
	}
	/**
	 * memberId is put as a boxed Long here, while most other methods convert it with
	 * String.valueOf before putting it.
	 */
	public static void getUserInfo(Callback callback, long memberId){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		doRequest(ApiEnum.GET_USERINFO, params, callback, null);
	}
	/**
	 * gender is always sent as the integer 0, whatever the stored value. The file part is added
	 * only for a non-null File, while nickName, tel and email are always put, even when null.
	 */
	public static void updateUserInfo(Callback callback, long memberId,
			String nickName, String tel, File file, String email) {
		Map< String, Object> params = new HashMap<String, Object>();
		params.put("memberId", memberId);
		params.put("nickName", nickName);
		params.put("tel", tel);
		params.put("gender", 0);
		if(file!=null){
			params.put("file", file);
		}
		params.put("email", email);
		doRequest(ApiEnum.UPDATE_USERINFO, params, callback, null);
	}
	
	/**
	 * bizType goes out as decimal text under "type", for example 2 becomes "2"; getGoogleCheckCode
	 * sends the same "type" field with an email in place of the mobile number.
	 */
	public static void getCheckCode(Callback callback, String mobile,
			int bizType) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("mobile", mobile);
		params.put("type", String.valueOf(bizType));
		doRequest(ApiEnum.GET_CHECK_CODE, params, callback, null);
	}

	public static void getGoogleCheckCode(Callback callback, String email, int bizType) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("email", email);
		params.put("type", String.valueOf(bizType));
		doRequest(ApiEnum.GET_GOOGLECHECK_CODE, params, callback, null);
	}

	/**
	 * memberId is converted to decimal text, for example 1024 becomes "1024".
	 */
	public static void getHolderList(Callback callback, long memberId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_HOLDER_LIST, params, callback, null);
	}
	
	/**
	 * Returns the Cancelable from doRequest so the caller can abort a slow position query. dept
	 * and dest go out unchanged, and tag is passed on to doRequest as given.
	 */
	public static org.xutils.common.Callback.Cancelable getHolderPositionList(Callback callback, String mobile,
			long holderId, String dept, String dest, Object tag) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("mobile", mobile);
		params.put("holderId", String.valueOf(holderId));
		params.put("dept", dept);
		params.put("dest", dest);
		return doRequest(ApiEnum.GET_HOLDER_POSITION, params, callback, tag);
	}

	/**
	 * Sends only the imei, unchanged.
	 */
	public static void getUrl(Callback callback, String imei) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("imei", imei);
		doRequest(ApiEnum.GET_URL, params, callback, null);
	}
	
	/**
	 * The new password goes under the all-lowercase key "newpass", not "newPass".
	 */
	public static void modifyPassword(Callback callback, String mobile, 
			String newPass, String code) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("mobile", mobile);
		params.put("newpass", newPass);
		params.put("code", code);
		doRequest(ApiEnum.MODIFY_PASSWORD, params, callback, null);
	}

	/**
	 * holderId is already a String here and is sent unchanged, unlike getFollowMemberForBaby2,
	 * which converts a long.
	 */
	public static void getFollowMember(Callback callback, String holderId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.GET_FOLLOW_MEMBER, params, callback, null);
	}
	
	/**
	 * holderId is converted from long to decimal text before it is sent.
	 */
	public static void getFollowMemberForBaby2(Callback callback,
			long holderId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_FOLLOW_MEMBER_FOR_BABY2, params, callback, null);
	}
	
	/**
	 * photoFlag and type are read from the member and converted to text; mobile, name and email
	 * are sent as stored, nulls included.
	 */
	public static void addFollowMemberForBaby2(Callback callback,
			long holderId, HolderMembersForBaby2 member) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("mobile", member.getMobile());
		params.put("name", member.getName());
		params.put("photoFlag", String.valueOf(member.getPhotoFlag()));
		params.put("type", String.valueOf(member.getType()));
		params.put("email", member.getEmail());
		// A photo part is added only when photoPath is non-empty according to StringUtil.isEmpty;
		// otherwise the map has no "file" key at all.
		if(!StringUtil.isEmpty(member.getPhotoPath())){
			File file = new File(member.getPhotoPath());
			params.put("file", file);
		}
		// The member object itself is passed as the tag.
		doRequest(ApiEnum.ADD_FOLLOW_MEMBER_FOR_BABY2, params, callback, member);
	}
	
	/**
	 * Only the familyNumberId is sent, as decimal text.
	 */
	public static void deleteFollowMemberForBaby2(Callback callback,
			long familyNumberId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("familyNumberId", String.valueOf(familyNumberId));
		doRequest(ApiEnum.DELETE_FOLLOW_MEMBER_FOR_BABY2, params, callback, null);
	}
	
	/**
	 * The familyNumberId is read from the member, while holderId and memberId come from the
	 * arguments. Unlike the add call, no type or email is sent.
	 */
	public static void updateFollowMemberForBaby2(Callback callback,
			long holderId, long memberId, HolderMembersForBaby2 member) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("familyNumberId", String.valueOf(member.getFamilyNumberId()));
		params.put("name", member.getName());
		params.put("photoFlag", String.valueOf(member.getPhotoFlag()));
		params.put("mobile", member.getMobile());
		// The same photo rule as in addFollowMemberForBaby2 applies: a non-empty path adds a
		// "file" entry and an empty one leaves it out.
		if(!StringUtil.isEmpty(member.getPhotoPath())){
			File file = new File(member.getPhotoPath());
			params.put("file", file);
		}
		doRequest(ApiEnum.UPDATE_FOLLOW_MEMBER_FOR_BABY2, params, callback, member);
	}
 
	/**
	 * All three numbers are converted to decimal text; friendType selects which list the server
	 * returns, and its values are not defined here.
	 */
	public static void getWatchFriendList(Callback callback,
			long holderId, long memberId, int friendType) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("friendType", String.valueOf(friendType));
		doRequest(ApiEnum.GET_WATCH_FRIEND_LIST, params, callback, null);
	}

	/**
	 * The four fields are read from the DTO, with photoFlag converted to text, and the DTO is
	 * passed on as the tag.
	 */
	public static void updateWatchFriend(Callback callback,
			WatchFriendDTO dto) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("imUserID", dto.getImUserID());
		params.put("imFriendID", dto.getImFriendID());
		params.put("nick", dto.getNick());
		params.put("photoFlag", String.valueOf(dto.getPhotoFlag()));
		doRequest(ApiEnum.UPDATE_WATCH_FRIEND, params, callback, dto);
	}
	
	/**
	 * The keys use a capital "ID" ("imUserID", "imFriendID"), which differs from the parameter
	 * names, so keep them as they are.
	 */
	public static void deleteWatchFriend(Callback callback, String imUserId,
			String imFriendId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("imUserID", imUserId);
		params.put("imFriendID", imFriendId);
		doRequest(ApiEnum.DETELE_WATCH_FRIEND, params, callback, null);
	}
	
	/**
	 * Posts to the same INVITE_FOLLOW endpoint as invitation but sends only the holderId, without
	 * mobile or message.
	 */
	public static void sendInvite(Callback callback, String holderId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.INVITE_FOLLOW, params, callback, null);
	}

	/**
	 * All five string arguments go out unchanged, including the command and sim values.
	 */
	public static void boundDevice(Callback callback, String memberId, String imei,
			String code, String command, String sim) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		params.put("code", code);
		params.put("command", command);
		params.put("sim", sim);
		doRequest(ApiEnum.BOUND_DEVICE, params, callback, null);
	}
	/**
	 * Builds an add request in which only holderId and grade are always present, and every other
	 * field is included only when it has a value.
	 */
	public static void addHolderInfo(Callback callback, HolderDetailDTO holder, File file){
		// A null holder returns before any request is built, so the callback is never called in
		// that case.
		if(holder == null){
			return;
		}
		Map< String, Object> params = new HashMap< String, Object>();
		// holderId is always sent as text, even when it is 0.
		params.put("holderId", String.valueOf(holder.getHolderId()));
		if(holder.getName()!=null){
			params.put("name", holder.getName());
		}
		if(holder.getGender()!=null){
			params.put("gender", holder.getGender());
		}
		if(holder.getBirthday()!=null){
			params.put("birthday", holder.getBirthday());
		}
		if(holder.getSim()!=null){
			params.put("sim", holder.getSim());
		}
		// height and weight are skipped when they are null or empty, while name, gender, birthday
		// and sim above are skipped only when null, so an empty name is still sent.
		if(!TextUtils.isEmpty(holder.getHeight())){
			params.put("height", holder.getHeight());
		}
		if(!TextUtils.isEmpty(holder.getWeight())){
			params.put("weight", holder.getWeight());
		}
		// grade is put without a check, so a null grade is still present in the map as a null
		// value.
		params.put("grade", holder.getGrade());
		// relation is converted with String.valueOf here, while updateHolderDetail puts it as it
		// is.
		if(holder.getRelation()!=null){
			params.put("relation", String.valueOf(holder.getRelation()));
		}
		// The avatar file is added only when the caller passed one; existence on disk is not
		// checked in this method.
		if(file!=null){
			params.put("file", file);
		}
		doRequest(ApiEnum.ADD_HOLDER_INFO, params, callback, null);
	}
	/**
	 * Joins up to three SOS numbers into one comma-separated "soses" value, skipping null or empty
	 * entries so that no leading or doubled commas appear.
	 */
	public static void SOSSet(Callback callback, String monitorId, String memberId,
			String holderId, String sos1, String sos2, String sos3) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("monitorId", monitorId);
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		// sos1 is normalised to "" so that the later checks can call equals on it without a null
		// check.
		if (sos1 == null || sos1.equals("")) {
			sos1 = "";
		}
		// An empty sos2 takes sos1's value; otherwise it is appended to a non-empty sos1. For
		// example, ("A", "B") gives "A,B", and (null, "B") gives "B".
		if (sos2 == null || sos2.equals("")) {
			sos2 = sos1;
		} else {
			if(!sos1.equals(""))
				sos2 = sos1 + "," + sos2;
		}
		// The same rule folds sos3 onto the running value held in sos2. For example, ("A", null,
		// "C") makes sos2 "A" and then sos3 "A,C", while (null, null, null) yields "".
		if (sos3 == null || sos3.equals("")) {
			sos3 = sos2;
		} else {
			if(!sos2.equals(""))
				sos3 = sos2 + "," + sos3;
		}
		// Only the fully accumulated string in sos3 is sent; the separate sos1 and sos2 values are
		// not sent.
		params.put("soses", sos3);
		doRequest(ApiEnum.SOS_SET, params, callback, null);

	}

	/**
	 * Unlike SOSSet, entries are joined as given: ("A", "", "C") gives "A,,C", and Java string
	 * concatenation turns a null entry into the text "null". Both methods post to SOS_SET.
	 */
	public static void GoogleSOSSet(Callback callback, String monitorId, String memberId,
			String holderId, String sos1, String sos2, String sos3) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("monitorId", monitorId);
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("soses", sos1 + "," + sos2 + "," + sos3);
		doRequest(ApiEnum.SOS_SET, params, callback, null);
	}

	/**
	 * memberId and holderId go out as decimal text, and date is passed through unchanged in
	 * whatever format the caller built.
	 */
	public static void getRecordList(Callback callback, long memberId,
			long holderId, String date) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("date", date);
		doRequest(ApiEnum.GET_CARE_LOG, params, callback, null);
	}

	/**
	 * No parameter map is built here; the path and recordId go straight to FileApi.downloadFile,
	 * and its Cancelable is returned so the download can be stopped.
	 */
	public static org.xutils.common.Callback.Cancelable getRecord(Callback callback, String path, String recordId) {
		return FileApi.downloadFile(callback, path, recordId);
	}

	/**
	 * recordId + "" converts the int to decimal text, the same as String.valueOf would.
	 */
	public static void deleteRecord(Callback callback, int recordId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("recordId", recordId + "");
		doRequest(ApiEnum.DELETE_RECORD, params, callback, null);
	}
	
	/**
	 * day goes out as text, and holderId is passed as the tag (autoboxed to Long), which lets the
	 * caller relate a reply to the holder it asked about.
	 */
	public static org.xutils.common.Callback.Cancelable getSystemMsgList(Callback callback, long memberId, long holderId, int day) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("day", String.valueOf(day));
		return doRequest(ApiEnum.GET_ALERT_MSG, params, callback, holderId);
	}
	
	/**
	 * The message id is read from the PushMessage, and the message itself is passed as the tag.
	 */
	public static void delSystemMsgList(Callback callback, PushMessage msg) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("messageId", String.valueOf(msg.getMessageId()));
		doRequest(ApiEnum.DEL_SYSMSG, params, callback, msg);
	}

	/**
	 * This method sends the same messageId field as delSystemMsgList but to DEL_PUSH_MESSAGE, with
	 * the message as the tag.
	 */
	public static void delPushMessage(Callback callback, PushMessage msg) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("messageId", msg.getMessageId() + "");
		doRequest(ApiEnum.DEL_PUSH_MESSAGE, params, callback, msg);
	}

	/**
	 * The ids are put as boxed longs rather than text, and the message id goes under the key
	 * "notifyId".
	 */
	public static void deleteLatestMessage(Callback callback, PushMessage msg, long memberId, long holderId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("notifyId", msg.getMessageId());
		doRequest(ApiEnum.DELETE_USER_MESSAGE, params, callback, msg);
	}

	/**
	 * The parameter is spelled memberID, but the key sent is "memberId".
	 */
	public static void getSecurityZone(Callback callback, long holderId, long memberID) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberID));
		doRequest(ApiEnum.GET_SECURITY_ZONE, params, callback, null);
	}
	
	/**
	 * The doubles are converted with Double.toString through + "", so 31.2304 becomes "31.2304",
	 * and a radius of 200 becomes "200.0", not "200".
	 */
	public static void setSecurityZone(Callback callback,
			long holderId, long memberId,  double latitude,
			double longitude, String address, double radius, String railName,
			String weekTime, String starthours, String endhours) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId + "");
		params.put("memberId", memberId + "");
		params.put("latitude", latitude + "");
		params.put("address", address);
		params.put("radius", radius + "");
		params.put("longitude", longitude + "");
		params.put("railName", railName);
		params.put("weekTime", weekTime);
		// The lowercase starthours and endhours parameters go out under the camel-case keys
		// "startHours" and "endHours".
		params.put("startHours", starthours);
		params.put("endHours", endhours);
		doRequest(ApiEnum.SET_SECURITY_ZONE, params, callback, null);
	}
	
	/**
	 * Sends the same fields as setSecurityZone plus barrierId, which selects the fence to change.
	 * String.valueOf on a double gives the same text as + "".
	 */
	public static void editorSecurityZone(Callback callback,
			long holderId, long memberId, double latitude, double longitude,
			String address, double radius, String railName, String weekTime,
			String starthours, String endhours, String barrierId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("barrierId", barrierId);
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("latitude", String.valueOf(latitude));
		params.put("address", address);
		params.put("radius", String.valueOf(radius));
		params.put("longitude", String.valueOf(longitude));
		params.put("railName", railName);
		params.put("weekTime", weekTime);
		params.put("startHours", starthours);
		params.put("endHours", endhours);
		doRequest(ApiEnum.EDITOR_SECURITY_ZONE, params, callback, null);
	}

	/**
	 * The int version goes out as decimal text under "currentVersion", and client_id and type are
	 * fixed literals.
	 */
	public static void checkUpdate(Callback callback, int version) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("currentVersion", String.valueOf(version));
		params.put("client_id", "YOUR_CLIENT_ID");
		params.put("type", "1");
		doRequest(ApiEnum.CHECK_UPDATE, params, callback, null);
	}

	/**
	 * The frequency int is converted to text, and holderId and monitorId are sent as given.
	 */
	public static void setFrequency(Callback callback, String holderId,
			String monitorId, int frequency) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("monitorId", monitorId);
		params.put("frequency", String.valueOf(frequency));
		doRequest(ApiEnum.LOCATION_FREQ, params, callback, null);
	}
	
	/**
	 * Sends only the imei, unchanged.
	 */
	public static void hasAdmin(Callback callback, String imei) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("imei", imei);
		doRequest(ApiEnum.HAS_ADMIN, params, callback, null);
	}
	
	/**
	 * Both arguments are strings and are sent unchanged.
	 */
	public static void applyFollow(Callback callback, String memberId,
			String imei) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		doRequest(ApiEnum.APPLY_FOLLOW, params, callback, null);
	}
	
	@Deprecated
	public static void agreeApply(Callback callback, String memberId,
			String imei, String messageId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", memberId);
		params.put("imei", imei);
		params.put("messageId", messageId);
		doRequest(ApiEnum.AGREE_APPLY, params, callback, null);
	}

	/**
	 * memberId and messageId are read from the message and converted to text, the imei is sent as
	 * stored, and the message is passed on as the tag.
	 */
	public static void passApply(Callback callback, PushMessage msg) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(msg.getMemberId()));
		params.put("imei", msg.getImei());
		params.put("messageId", String.valueOf(msg.getMessageId()));
		doRequest(ApiEnum.PASS_APPLY, params, callback, msg);
	}
	
	/**
	 * Only the messageId is sent, to AGREE_REFUSE, with the message as the tag.
	 */
	public static void refuseApply(Callback callback, PushMessage msg) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("messageId", msg.getMessageId() + "");
		doRequest(ApiEnum.AGREE_REFUSE, params, callback, msg);
	}
	
	/**
	 * holderId is a String here and is sent unchanged.
	 */
	public static void sosList(Callback callback, String holderId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.SOS_LIST, params, callback, null);
	}
	
	/**
	 * open is converted to decimal text; its permitted values are not checked here.
	 */
	public static void operateSecurityZone(Callback callback, String holderId, String barrierId, int open) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("barrierId", barrierId);
		params.put("open", String.valueOf(open));
		doRequest(ApiEnum.OPERATE_SECURITY_ZONE, params, callback, null);
	}
	
	/**
	 * The numeric ids become text, and barrierId is passed through as a String.
	 */
	public static void delSecurityZone(Callback callback, long holderId, long memberId, String barrierId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("barrierId", barrierId);
		doRequest(ApiEnum.DELETE_SECURITY_ZONE, params, callback, null);
	}
	
	/**
	 * holderId is both sent and passed as the tag, so the caller can tell which holder was
	 * unfollowed.
	 */
	public static void cancelFollow(Callback callback, String memberId, String holderId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		doRequest(ApiEnum.CANCEL_FOLLOW, params, callback, holderId);
	}
	
	/**
	 * The member's name goes under the key "msg". The endpoint is the same as sendInvite's, but
	 * this call adds mobile.
	 */
	public static void invitation(Callback callback, String mobile, String holderId, String memberName) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("mobile", mobile);
		params.put("holderId", holderId);
		params.put("msg", memberName);
		doRequest(ApiEnum.INVITE_FOLLOW, params, callback, null);
	}
	
	/**
	 * memberId is converted to decimal text.
	 */
	public static void getLocationCode(Callback callback, long memberId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_LOCATION_CODE, params, callback, null);
	}

	/**
	 * Sends only the imei, unchanged.
	 */
	public static void getRegistCode(Callback callback, String imei) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("imei", imei);
		doRequest(ApiEnum.GET_REGIST_CODE, params, callback, null);
	}

	/**
	 * holderId is converted to text, and the imei is sent as given.
	 */
	public static void unBoundDevice(Callback callback, long holderId, String imei) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("imei", imei);
		doRequest(ApiEnum.UNBOUND_DEVICE, params, callback, null);
	}
	
   /**
    * All eight string arguments are sent unchanged; nothing here fills in the system or phone
    * details, so the caller must supply them.
    */
   public static void sFeedBack(Callback callback, String mobile, String imei,	
			 		String suggestType, String suggestContext, String phoneSystem,
			 		String systemVersion, String phoneType, String myEmail){
	    Map< String, Object> params = new HashMap< String, Object>();
		params.put("mobile", mobile);
		params.put("imei", imei);
		params.put("suggestType", suggestType);
		params.put("suggestContext", suggestContext);
		params.put("phoneSystem", phoneSystem);
		params.put("systemVersion", systemVersion);
		params.put("phoneType", phoneType);
		params.put("myEmail", myEmail);
		doRequest(ApiEnum.FEEDBACK, params, callback, null);
   }
	
   /**
    * mobile is sent as given, and both numeric ids are converted to text.
    */
   public static void admincancelAttention(Callback callback, long holderId, String mobile, long memberId){
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("mobile", mobile);
	    params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.DEL_ATTENTION, params, callback, null);
   }
   
   /**
    * The phone argument goes out under the key "mobile".
    */
   public static void addSOSNumber(Callback callback, String holderId, String name, String phone){
	    Map<String, Object> params = new HashMap<String, Object>();
	    params.put("name", name);
	    params.put("holderId", holderId);
		params.put("mobile", phone);
		doRequest(ApiEnum.ADD_SOSNUMBER, params, callback, null);
   }
   
   /**
    * familyNumberId is already a String and is sent unchanged.
    */
   public static void deleteSOSNumber(Callback callback, String familyNumberId){
	    Map<String, Object> params = new HashMap<String, Object>();
		params.put("familyNumberId", familyNumberId);
		doRequest(ApiEnum.DEL_SOSNUMBER, params, callback, null);
   }
   
   /**
    * familyNumberId is put as a boxed long and sort as text. The type argument is not sent at all;
    * it is only passed as the tag.
    */
   public static void setSOSNumberIndex(Callback callback, long sosNumberId, int index, String type){
	    Map< String, Object> params = new HashMap< String, Object>();
		params.put("familyNumberId", sosNumberId);
		params.put("sort", index + "");
		doRequest(ApiEnum.SET_SOSNUMBERINDEX, params, callback, type);
   }
	
   /**
    * holderId is converted to decimal text.
    */
   public static void getSOSNumberList(Callback callback, long holderId){
	   Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_SOSNUMBERLIST, params, callback, null);
   }
   
   /**
    * holderId is converted with + "", and moveRemind is passed through as the caller's string.
    */
   public static void setMoveRemind(Callback callback, long holderId, String moveRemind) {
	   Map< String, Object> params = new HashMap< String, Object>();
	   params.put("holderId", holderId + "");
	   params.put("moveRemind", moveRemind);
	   doRequest(ApiEnum.SET_MOVE_REMIND, params, callback, null);
   }
   
   /**
    * The open argument goes under "staticOpen", and the time window uses the "startHours" and
    * "endHours" keys that the fence calls also use.
    */
   public static void setStaticOpen(Callback callback, long holderId, String open, String startTime, String endTime) {
	   Map< String, Object> params = new HashMap< String, Object>();
	   params.put("holderId", holderId + "");
	   params.put("staticOpen", open);
	   params.put("startHours", startTime);
	   params.put("endHours", endTime);
	   doRequest(ApiEnum.SET_STATIC_OPEN, params, callback, null);
   }
   
   /**
    * audioType is put as a boxed Integer under the plural key "audioTypes".
    */
   public static void setAudioType(Callback callback, String holderId, int audioType) {
	   Map< String, Object> params = new HashMap< String, Object>();
	   params.put("holderId", holderId );
	   params.put("audioTypes", audioType );
	   doRequest(ApiEnum.SET_AUDIO_TYPE, params, callback, null);
   }
   
   /**
    * Both the old and the new mobile are sent, together with the new name and the holder id.
    */
   public static void editorSOSAdmin(Callback callback, String holderId, String newName, String oldPhone, String newPhone) {
	   Map< String, Object> params = new HashMap< String, Object>();
	   params.put("holderId", holderId );
	   params.put("newName", newName );
	   params.put("oldMobile", oldPhone);
	   params.put("newMobile", newPhone );
	   doRequest(ApiEnum.EDITOR_SOS_ADMIN, params, callback, null);
   }
   
   /**
    * Both ids go out as text, and timeZone is sent as the caller formatted it.
    */
   public static void setTimeZone(Callback callback, long holderId, long monitorId, String timeZone) {
	   Map< String, Object> params = new HashMap< String, Object>();
	   params.put("holderId", holderId + "");
	   params.put("monitorId", monitorId + "");
	   params.put("timeZone", timeZone);
	   doRequest(ApiEnum.SET_TIME_ZONE, params, callback, null);
   }

	/**
	 * The memberId argument is sent under the key "monitorId", not "memberId".
	 */
	public static void getHolderDetail(Callback callback, long memberId, long holderId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("monitorId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_HOLDER_DETAIL, params, callback, null);
	}

	/**
	 * Same as the three-argument form with a null tag.
	 */
	public static void updateHolderDetail(Callback callback, HolderDetailDTO holder){
		updateHolderDetail(callback,holder,null);
	}

	/**
	 * Builds a partial update in which only the holder fields that are set go into the request.
	 * holder must be non-null, because its getters are called without a check.
	 */
	public static void updateHolderDetail(Callback callback, HolderDetailDTO holder, Object tag){
		Map< String, Object> params = new HashMap< String, Object>();
		// Each optional text field is added only when non-null, so an unset field is absent from
		// the map rather than sent as empty.
		if(holder.getBirthday()!=null){
			params.put("birthday", holder.getBirthday());
		}
		if(holder.getGrade()!=null){
			params.put("grade", holder.getGrade());
		}
		if(holder.getHeight()!=null){
			params.put("height", holder.getHeight());
		}
		if(holder.getWeight()!=null){
			params.put("weight", holder.getWeight());
		}
		if(holder.getName()!=null){
			params.put("name", holder.getName());
		}
		// The holder id is sent under "id", not "holderId", and is omitted when it is 0.
		if(holder.getHolderId()!=0){
			params.put("id", String.valueOf(holder.getHolderId()));
		}
		// monitorId is likewise omitted when it is 0.
		if(holder.getMonitorId()!=0){
			params.put("monitorId", String.valueOf(holder.getMonitorId()));
		}
		// gender is converted to text here, unlike addHolderInfo, which puts it as it is.
		if(holder.getGender()!=null){
			params.put("gender", String.valueOf(holder.getGender()));
		}
		if(holder.getSim()!=null){
			params.put("sim", holder.getSim());
		}
		if(holder.getRelation()!=null){
			params.put("relation", holder.getRelation());
		}
		// A negative frequency omits "freq", while 0 is sent as "0", so a negative value is how a
		// caller leaves the frequency unchanged in the request.
		if(holder.getFrequency() >= 0) {
			params.put("freq", String.valueOf(holder.getFrequency()));
		}
		// The avatar is attached only when the path is non-empty and the file exists; in that case
		// both the file part and the path string are sent, and otherwise neither is.
		if(!TextUtils.isEmpty(holder.getAvatar())){
			File file = new File(holder.getAvatar());
			if(file.exists()){
				params.put("file",file);
				params.put("avatar",holder.getAvatar());
			}
		}
		doRequest(ApiEnum.UPDATE_HOLDER_INFO, params, callback, tag);
	}

	/**
	 * Both ids are converted to decimal text.
	 */
	public static void getDiscoverList(Callback callback, long holderId, long memberId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_DISCOVER_LIST, params, callback, null);
	}
	/**
	 * Builds its own GET request instead of using doRequest, so no parameter map or shared field
	 * handling applies.
	 */
	public static void queryAddressFromGoogle(Callback callback, String type, double lat, double lng){
		// String.format fills the enum's URL template with lat, lng and type in that order, so the
		// template's placeholders must expect two doubles and then a string.
		String url = String.format(ApiEnum.QUERY_LOCATION_FROM_GOOGLE.getUrl(), lat, lng, type);
		RequestParams params = createRequestParams();
		params.setUri(url);
		// The reply is handled by a StringCallback that wraps the caller's callback together with
		// the endpoint enum.
		x.http().request(HttpMethod.GET, params, new StringCallback(callback, ApiEnum.QUERY_LOCATION_FROM_GOOGLE));
	}

	/**
	 * memberId becomes text, and the code goes under the key "bindCode".
	 */
	public static void bindBabyW2(Callback callback, long memberId, String code){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("bindCode", code);
		doRequest(ApiEnum.BIND_DEVICE, params, callback, null);
	}

	/**
	 * holderId becomes text, and sim is sent unchanged.
	 */
	public static void updateSim(Callback callback, long holderId, String sim){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("sim", sim);
		doRequest(ApiEnum.UPDATE_SIM, params, callback, null);
	}

	/**
	 * Sends only the holderId, as text, to GET_QR_CODE_2.
	 */
	public static void getDeviceQRCodeInfo(Callback callback, long holderId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_QR_CODE_2, params, callback, null);
	}

	/**
	 * The message's from and to values go under "memberId" and "holderId", and msgType and msgTime
	 * are converted to text.
	 */
	public static void sendChatMsg(Callback callback, ChatMsgDTO msg){
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", msg.getFrom());
		params.put("holderId", msg.getTo());
		params.put("msgType", String.valueOf(msg.getMsgType()));
		params.put("msg", msg.getMsg());
		params.put("msgTime", String.valueOf(msg.getMsgTime()));
		doRequest(ApiEnum.SEND_CHAT_MSG, params, callback, null);
	}

	/**
	 * Unlike sendChatMsg, the recipient goes under "friendId", msgType and msgTime are put without
	 * converting them to text, and "type" is fixed at "0".
	 */
	public static void sendChatMsg2(Callback callback, ChatMsgDTO msg){
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", msg.getFrom());
		params.put("friendId", msg.getTo());
		params.put("msgType", msg.getMsgType());
		params.put("msg", msg.getMsg());
		params.put("type", "0");
		params.put("msgTime", msg.getMsgTime());
		doRequest(ApiEnum.SEND_CHAT_MSG2, params, callback, null);
	}

	/**
	 * chatId is sent as "messageId", and rows and dataFlag become decimal text; the values
	 * dataFlag may take are not checked here.
	 */
	public static void getChatList(Callback callback, long memberId, long holderId, String chatId ,int rows, int dataFlag){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("messageId", chatId);
		params.put("rows", String.valueOf(rows));
		params.put("dataFlag", String.valueOf(dataFlag));
		doRequest(ApiEnum.GET_CHAT_LIST, params, callback, null);
	}

	/**
	 * The friendId replaces the holderId of getChatList, "type" is fixed at "0", and no row count
	 * is sent.
	 */
	public static void getChatList2(Callback callback, long memberId, long friendId, String chatId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("friendId", String.valueOf(friendId));
		params.put("memberId", String.valueOf(memberId));
		params.put("type", "0");
		params.put("messageId", chatId);
		doRequest(ApiEnum.GET_CHAT_LIST2, params, callback, null);
	}

	/**
	 * The ids are put as boxed Longs, and the alarm object is passed as the tag.
	 */
	public static void createHolderAlarm(Callback callback, Long userId, Long familyId
			,AlarmInfoDTO holderAlarm){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", userId);
		params.put("holderId", familyId);
		params.put("alarmName", holderAlarm.getAlarmName());
		params.put("alarmTime", holderAlarm.getAlarmTime());
		params.put("alarmTimeStr", holderAlarm.getAlarmTimeStr());
		// repeatFlag is "0" only when the repeat expression is exactly "0000000"; any other value,
		// null included, gives "1".
		params.put("repeatFlag", "0000000".equals(holderAlarm.getRepeatExpression())?"0":"1");
		params.put("repeatExpression", holderAlarm.getRepeatExpression());
		params.put("status", holderAlarm.getStatus());
		doRequest(ApiEnum.HOLDERALARM_CREATE, params, callback, holderAlarm);
	}

	/**
	 * Sends the same fields as createHolderAlarm plus alarmId, with the same repeatFlag rule and
	 * the alarm as the tag.
	 */
	public static void updateHolderAlarm(Callback callback, Long userId, Long familyId,AlarmInfoDTO holderAlarm){
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", userId);
		params.put("holderId", familyId);
		params.put("alarmId", holderAlarm.getAlarmId());
		params.put("alarmName", holderAlarm.getAlarmName());
		params.put("alarmTime", holderAlarm.getAlarmTime());
		params.put("alarmTimeStr", holderAlarm.getAlarmTimeStr());
		params.put("repeatFlag", "0000000".equals(holderAlarm.getRepeatExpression())?"0":"1");
		params.put("repeatExpression", holderAlarm.getRepeatExpression());
		params.put("status", holderAlarm.getStatus());
		doRequest(ApiEnum.HOLDERALARM_UPDATE, params, callback, holderAlarm);
	}

	/**
	 * String.valueOf on a Long uses the Object overload, so a null id is sent as the text "null".
	 */
	public static void holderAlarmGet(Callback callback, Long userId, Long holderId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(userId));
		doRequest(ApiEnum.HOLDERALARM_GET, params, callback, null);
	}

	/**
	 * All three boxed ids are converted to text, so each null one becomes "null".
	 */
	public static void holderAlarmDelete(Callback callback, Long userId, Long familyId, Long alarmId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(userId));
		params.put("holderId", String.valueOf(familyId));
		params.put("alarmId", String.valueOf(alarmId));
		doRequest(ApiEnum.HOLDERALARM_DELETE, params, callback, null);
	}

	/**
	 * The Boolean status becomes "true" or "false", or "null" when it is null.
	 */
	public static void holderAlarmUpdateStatus(Callback callback, Long userId, Long familyId, Long alarmId, Boolean status){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(userId));
		params.put("holderId", String.valueOf(familyId));
		params.put("alarmId", String.valueOf(alarmId));
		params.put("status", String.valueOf(status));
		doRequest(ApiEnum.HOLDERALARM_UPDATESTATUS, params, callback, null);
	}

	/**
	 * holderId is put as a boxed Long, not text.
	 */
	public static void getHolderWiFiList(Callback callback, Long holderId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		doRequest(ApiEnum.GET_HOLDER_WIFI_LIST, params, callback, null);
	}

	/**
	 * ssid and password are read from the WiFiInfo, and the object is passed as the tag.
	 */
	public static void addHolderWiFi(Callback callback, Long holderId, WiFiInfo wiFiInfo){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("ssid", wiFiInfo.getSsid());
		params.put("password", wiFiInfo.getPassword());
		doRequest(ApiEnum.ADD_HOLDER_WIFI, params, callback, wiFiInfo);
	}

	/**
	 * Sends the same fields as addHolderWiFi plus wifiId, which selects the entry to change.
	 */
	public static void  updateHolderWiFi(Callback callback, Long holderId, WiFiInfo wiFiInfo){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("wifiId", wiFiInfo.getWifiId());
		params.put("ssid", wiFiInfo.getSsid());
		params.put("password", wiFiInfo.getPassword());
		doRequest(ApiEnum.UPDATE_HOLDER_WIFI, params, callback, wiFiInfo);
	}

	/**
	 * Only holderId and wifiId are sent, with the WiFiInfo as the tag.
	 */
	public static void  deleteHolderWiFi(Callback callback, Long holderId, WiFiInfo wiFiInfo){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("wifiId", wiFiInfo.getWifiId());
		doRequest(ApiEnum.DELETE_HOLDER_WIFI, params, callback, wiFiInfo);
	}

	/**
	 * The holder id is read from holderInfo, and holderInfo itself is passed as the tag.
	 */
	public static void getCurriculum(Callback callback, HolderInfo holderInfo) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderInfo.getHolderId());
		doRequest(ApiEnum.GET_CURRICULUM, params, callback, holderInfo);
	}

	/**
	 * Each of w1 to w5 is converted by JsonUtil.objectToArray before it is sent.
	 */
	public static void setCurriculum(Callback callback, CurriculumDTO curriculum) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", curriculum.getHolderId());
		// If one conversion throws, the stack trace is printed, the days after it are not put, and
		// the request is still sent with the days put before it.
		try {
			params.put("w1", JsonUtil.objectToArray(curriculum.getW1()));
			params.put("w2", JsonUtil.objectToArray(curriculum.getW2()));
			params.put("w3", JsonUtil.objectToArray(curriculum.getW3()));
			params.put("w4", JsonUtil.objectToArray(curriculum.getW4()));
			params.put("w5", JsonUtil.objectToArray(curriculum.getW5()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		doRequest(ApiEnum.SET_CURRICULUM, params, callback, curriculum);
	}

	/**
	 * The ids are put as boxed Longs, and phone carries the caller's number unchanged.
	 */
	public static void sendCmdRmon(Callback callback, Long holderId, Long memberId, String phoneNumber, Object tag) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", holderId);
		params.put("memberId", memberId);
		params.put("phone", phoneNumber);
		doRequest(ApiEnum.CMD_RMON, params, callback, tag);
	}

	/**
	 * The ids are put as boxed Longs, and tag is passed through to doRequest.
	 */
	public static void sendCmdTakePic(Callback callback, Long holderId, Long memberId, Object tag) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", holderId);
		params.put("memberId", memberId);
		doRequest(ApiEnum.CMD_TAKE_PIC, params, callback, tag);
	}

	/**
	 * startTime is sent as "amSec" and endTime as "pmSec". status becomes "true" or "false", and
	 * enable is also passed as the tag.
	 */
	public static void setHolderDisbaleInClass(Callback callback, long memberId, long holderId, String startTime, String endTime
			, String loops, boolean enable) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", startTime);
		params.put("pmSec", endTime);
		params.put("repeatExpression", loops);
		params.put("status", String.valueOf(enable));
		doRequest(ApiEnum.SET_DISABLE_IN_CLASS, params, callback, enable);
	}

	/**
	 * Both ids are converted to decimal text.
	 */
	public static void getHodlerDisableInClass(Callback callback, long memberId, long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_DISABLE_IN_CLASS, params, callback, null);
	}

	/**
	 * Uses the same amSec, pmSec and repeatExpression layout as setHolderDisbaleInClass, adds
	 * frequency as text, and passes enable as the tag.
	 */
	public static void setHolderCareTimeRange(Callback callback, long memberId, long holderId, String startTime,
											  String endTime, String loops, int frequency, boolean enable) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", startTime);
		params.put("pmSec", endTime);
		params.put("repeatExpression", loops);
		params.put("frequency", String.valueOf(frequency));
		params.put("status", String.valueOf(enable));
		doRequest(ApiEnum.SET_CARE_TIME_RANGE, params, callback, enable);
	}

	/**
	 * Both ids are converted to decimal text.
	 */
	public static void getHodlerCareTimeRange(Callback callback, long memberId, long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_CARE_TIME_RANGE, params, callback, null);
	}

	/**
	 * Both ids are converted to decimal text.
	 */
	public static void getHolderParams(Callback callback, long memberId, long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_DEVICE_PARAMS, params, callback, null);
	}
	/**
	 * Both ids are converted to decimal text.
	 */
	public static void getTimeZoneList(Callback callback, long memberId, long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_TIMEZONE_LIST, params, callback, null);
	}

	/**
	 * paramType becomes "itemFlag" and open becomes "itemVal" ("true" or "false"); which setting
	 * each flag value selects is not defined here.
	 */
	public static void setHolderParam(Callback callback, long memberId, long holderId, int paramType,
						boolean open, Object tag) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("itemFlag", String.valueOf(paramType));
		params.put("itemVal", String.valueOf(open));
		doRequest(ApiEnum.SET_DEVICE_PARAM, params, callback, tag);
	}

	/**
	 * currentDate is sent as the caller formatted it, and holderId is passed as the tag.
	 */
	public static void getHomepageInfo(Callback callback, long memberId, long holderId, String currentDate ) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("currentDate", currentDate);
		doRequest(ApiEnum.GET_HOMEPAGE_INFO, params, callback, holderId);
	}

	/**
	 * Uses the doRequest overload that takes no tag argument.
	 */
	public static void getAllDeviceStatus(Callback callback, long memberId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_ALL_DEVICES, params, callback);
	}

	/**
	 * priority and enterType are put as boxed Integers under "locationPriority" and "enterType",
	 * and holderId is passed as the tag.
	 */
	public static void requestLocation(Callback callback, long memberId, long holderId, int priority, int enterType) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("locationPriority", priority);
		params.put("enterType", enterType);
		doRequest(ApiEnum.REQUEST_LOCATION, params, callback, holderId);
	}

	/**
	 * grant_type is fixed to "password" and pushMode to 2, and packageName is read from
	 * App.getInstance() at call time.
	 */
	public static void oauth2TokenLogin(Callback callback, String clientId, String secret, String username, String password,
										String version, String lang, String timezone) {
		Map<String, Object> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("client_secret", secret);
		params.put("grant_type", "password");
		params.put("username", username);
		params.put("password", password);
		params.put("version", version);
		params.put("lang", lang);
		params.put("timezone", timezone);
		params.put("packageName", App.getInstance().getPackageName());
		params.put("pushMode", 2);
		doRequest(ApiEnum.OAUTH2_LOGIN, params, callback, null);
	}

	/**
	 * No grant_type, username or password is sent; the identity fields are facebookId and name,
	 * and headPath goes under "avatar".
	 */
	public static void facebookLogin(Callback callback, String clientId, String secret, String version, String lang,
			  String timezone, String facebookId, String name, String headPath) {
		Map<String, Object> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("client_secret", secret);
		params.put("version", version);
		params.put("lang", lang);
		params.put("timezone", timezone);
		params.put("facebookId", facebookId);
		params.put("name", name);
		params.put("avatar", headPath);
		params.put("packageName", App.getInstance().getPackageName());
		params.put("pushMode", 2);
		doRequest(ApiEnum.FACEBOOK_LOGIN, params, callback, null);
	}

	/**
	 * googleId goes under "id" and headPath under "avatar"; pushMode and packageName are set as in
	 * the other login calls.
	 */
	public static void googleLogin(Callback callback, String clientId, String secret, String givenName, String familyName,
			   String version, String lang, String timezone, String headPath, String email, String googleId) {
		Map<String, Object> params = new HashMap<>();
		params.put("client_id", clientId);
		params.put("client_secret", secret);
		params.put("givenName", givenName);
		params.put("familyName", familyName);
		params.put("version", version);
		params.put("lang", lang);
		params.put("timezone", timezone);
		params.put("avatar", headPath);
		params.put("pushMode", 2);
		params.put("packageName", App.getInstance().getPackageName());
		params.put("email", email);
		params.put("id", googleId);
		doRequest(ApiEnum.GOOGLE_LOGIN, params, callback, null);
	}

	/**
	 * Sends an empty parameter map, so only the endpoint and whatever doRequest adds identify the
	 * request.
	 */
	public static void getQiNiuToken(Callback callback) {
		Map<String, Object> params = new HashMap<>();
		doRequest(ApiEnum.GET_QINIU_TOKEN, params, callback, null);
	}

	/**
	 * Sends the file with the token under "upToken".
	 */
	public static void sendFile(Callback callback, File file, String token) {
		Map<String, Object> params = new HashMap<>();
		params.put("file", file);
		params.put("upToken", token);
		doRequest(ApiEnum.SEND_CHAT_FILE, params, callback, null);
	}

	/**
	 * String.valueOf on the String fromDate turns a null into the text "null"; memberId and
	 * holderId are put as boxed longs.
	 */
	public static void getBabyPictureList(Callback callback, long memberId, long holderId, String fromDate, int viewFlag, int day) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("fromDate", String.valueOf(fromDate));
		params.put("viewFlag", String.valueOf(viewFlag));
		params.put("day", String.valueOf(day));
		doRequest(ApiEnum.GET_BABY_PICTURE_LIST, params, callback, null);
	}

	/**
	 * All three values are put as boxed longs, not text.
	 */
	public static void getRecommend(Callback callback, long memberId, long holderId, long lastViewTime) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("holderId", holderId);
		params.put("lastViewTime", lastViewTime);
		doRequest(ApiEnum.GET_RECOMMEND, params, callback, null);
	}
	/**
	 * memberId and the page numbers go out as text, while viewFlag is put as a boxed Integer.
	 */
	public static void getPaiPaiList(Callback callback, long memberId, long holderId, String paipaiId, int viewFlag, int page, int rows) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId + "");
		// A holderId of 0 leaves the key out entirely, and any other value is put as a boxed long.
		if(holderId != 0) {
			params.put("holderId", holderId);
		}
		params.put("paipaiId", paipaiId);
		params.put("viewFlag", viewFlag);
		params.put("page", page + "");
		params.put("rows", rows + "");
		doRequest(ApiEnum.GET_PAIPAI_LIST, params, callback, null);
	}

	/**
	 * memberId and paipaiId are put as boxed longs, and page and rows go out as text.
	 */
	public static void getBabyZoneList(Callback callback, long memberId, long paiPaiId, int page, int rows) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("paipaiId", paiPaiId);
		params.put("page", page + "");
		params.put("rows", rows + "");
		doRequest(ApiEnum.GET_BABY_ZONE_LIST, params, callback, null);
	}

	/**
	 * memberId is put as a boxed long.
	 */
	public static void getPaiPaiShowTopList(Callback callback, long memberId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		doRequest(ApiEnum.GET_PAIPAI_SHOW_TOP_LIST, params, callback, null);
	}

	/**
	 * The three numbers go out as text, and fromTime carries the caller's long value unchanged.
	 */
	public static void getDayMorePicture(Callback callback, long memberId, long holderId, long time) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("fromTime", String.valueOf(time));
		params.put("rows", String.valueOf(9));//per page num
		doRequest(ApiEnum.GET_BABY_DAY_MORE_PICTURE, params, callback, null);
	}

	/**
	 * The single fileId string is sent under the plural key "fileIds", so a caller wanting several
	 * ids must join them into that string.
	 */
	public static void shareToPaipai(Callback callback, long memberId, long holderId, String fileId, String title, String desc) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("fileIds", fileId);
		params.put("shareTitle", title);
		params.put("shareDesc", desc);
		doRequest(ApiEnum.SHARE_TO_PAIPAI, params, callback, null);
	}

	/**
	 * day is sent as the caller formatted it.
	 */
	public static void favorDayPicture(Callback callback, long memberId, long holderId, String day) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("day", day);
		doRequest(ApiEnum.FAVOR_DAY_PICTURE, params, callback, null);
	}

	/**
	 * As in shareToPaipai, the fileId string goes under "fileIds".
	 */
	public static void deleteBabyPicture(Callback callback, long memberId, long holderId, String fileId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("fileIds", fileId);
		doRequest(ApiEnum.DELETE_BABY_PICTURE, params, callback, null);
	}

	/**
	 * paipaiId is converted to text here, while favorShowPicture and getBabyCenterTop put it as a
	 * boxed long.
	 */
	public static void viewSinglePicture(Callback callback, long memberId, long paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", String.valueOf(paipaiId));
		params.put("fileId", fileId);
		doRequest(ApiEnum.VIEW_SINGLE_PICTURE, params, callback, null);
	}

	/**
	 * paipaiId is put as a boxed long.
	 */
	public static void favorShowPicture(Callback callback, long memberId, long paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", paipaiId);
		params.put("fileId", fileId);
		doRequest(ApiEnum.FAVOR_SHOW_PICTURE, params, callback, null);
	}

	/**
	 * paipaiId is put as a boxed long.
	 */
	public static void getBabyCenterTop(Callback callback, long memberId, long paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", paipaiId);
		params.put("fileId", fileId);
		doRequest(ApiEnum.BABY_CENTER_TOP, params, callback, null);
	}

	/**
	 * paipaiId is converted to decimal text.
	 */
	public static void deletePaiPaiPicture(Callback callback, long memberId, long paipaiId, String fileId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("paipaiId", String.valueOf(paipaiId));
		params.put("fileId", fileId);
		doRequest(ApiEnum.DELETE_PAIPAI_PICTURE, params, callback, null);
	}

	/**
	 * "version" is fixed at "3" and both ids go out as text.
	 */
	public static void notifyJoinChannel(Callback callback, long holderId, long memberId, int action, String videoId) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("version", "3");
		// An action of 0 leaves "type" out, and any other value is put as a boxed Integer.
		if(action != 0)
			params.put("type", action );
		// videoId is included only when non-null, unlike getNotifyCanceljoinchannel, which always
		// sends it.
		if(videoId != null)
			params.put("videoId", videoId);
		doRequest(ApiEnum.SEND_VIDEO_REQUEST, params, callback, null);
	}

	/**
	 * The times are converted to decimal text without changing their unit, and the action goes
	 * under "type".
	 */
	public static void uploadVideoCallTime(Callback callback, long holderId, long memberId, long startTime, long endTime, int action) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("startTime", String.valueOf(startTime));
		params.put("endTime", String.valueOf(endTime));
		params.put("type", String.valueOf(action));
		doRequest(ApiEnum.UPLOAD_VIDEO_CALL_RECORD, params, callback, null);
	}

	/**
	 * currentDate is sent unchanged.
	 */
	public static void getSportData(Callback callback, long holderId, String currentDate){
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("currentDate", currentDate);
		doRequest(ApiEnum.GET_SPORT_DATA, params, callback, null);
	}

	/**
	 * hisDate is sent unchanged.
	 */
	public static void getHisSportData(Callback callback, long memberId, long holderId, String hisDate){
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("hisDate", hisDate);
		doRequest(ApiEnum.GET_HIS_SPORT_DATA, params, callback, null);
	}

	/**
	 * holderId is converted to decimal text.
	 */
	public static void getSportGoal(Callback callback, long holderId){
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_SPORT_GOAL, params, callback, null);
	}

	/**
	 * "prize" is always sent empty, and planValue is both sent as text and passed as the tag.
	 */
	public static void updateSportGoal(Callback callback, long holderId, int planValue){
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("planValue", String.valueOf(planValue));
		params.put("prize", "");
		doRequest(ApiEnum.UPDATE_SPORT_GOAL, params, callback, planValue);
	}

	/**
	 * The type is sent as text and also passed as the tag, so the caller can tell the replies to
	 * different range types apart.
	 */
	public static void sportCount(Callback callback, long memberId, long holderId, int type, String fromDate, String toDate){
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("type", String.valueOf(type));
		params.put("fromDate", fromDate);
		params.put("toDate", toDate);
		doRequest(ApiEnum.SPORT_COUNT, params, callback, type);
	}

	/**
	 * The boolean isHistory goes under "direction" as "true" or "false". The same size is sent
	 * under both "size" and "count", and holderId is passed as the tag.
	 */
	public static org.xutils.common.Callback.Cancelable getPushMessageList(Callback callback, long holderId, boolean isHistory, long messageId ,int size, String mobile){
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("direction", String.valueOf(isHistory));
		params.put("size", String.valueOf(size));
		params.put("count", String.valueOf(size));
		params.put("mobile", mobile);
		params.put("messageId", String.valueOf(messageId));
		return doRequest(ApiEnum.GET_PUSH_MESSAGE, params, callback, holderId);
	}

	/**
	 * holderId is converted with String.valueOf, so a null becomes "null".
	 */
	public static void holderVolumeGet(Callback callback, Long holderId) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.GET_VOLUME_LIST, params, callback, null);
	}

	/**
	 * Both boxed ids are converted to text.
	 */
	public static void getHolderSosNumber(Callback callback, Long holderId, Long memberId){
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.GET_SOS_NUMBER, params, callback, null);
	}

	/**
	 * The number goes under the key "sosPhone".
	 */
	public static void setHolderSosNumber(Callback callback, Long holderId, Long memberId, String sosNumber){
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("sosPhone", sosNumber);
		doRequest(ApiEnum.SET_SOS_NUMBER, params, callback, null);
	}

	/**
	 * The volume id is sent under the generic key "id".
	 */
	public static void holderVolumeDelete(Callback callback, Long memberId, Long familyId, Long volumeId) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(familyId));
		params.put("id", String.valueOf(volumeId));
		doRequest(ApiEnum.DELETE_VOLUME, params, callback, null);
	}

	/**
	 * Posts the status text ("true", "false" or "null") to CLOSE_VOLUME.
	 */
	public static void holderVolumeUpdateStatus(Callback callback, Long memberId, Long familyId, Long volumeId, Boolean status) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(familyId));
		params.put("id", String.valueOf(volumeId));
		params.put("status", String.valueOf(status));
		doRequest(ApiEnum.CLOSE_VOLUME, params, callback, null);
	}

	/**
	 * The level goes under "volumeNum" and the status comes from isStatus as a boxed boolean. The
	 * ids are boxed Longs, and the volume is passed as the tag.
	 */
	public static void createHolderVolume(Callback callback, Long memberId, Long familyId, VolumeInfoDTO volume) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("holderId", familyId);
		params.put("volumeNum", volume.getVolumeValue());
		params.put("startTime", volume.getStartTime());
		params.put("endTime", volume.getEndTime());
		params.put("repeatExpression", volume.getRepeatExpression());
		params.put("status", volume.isStatus());
		doRequest(ApiEnum.ADD_VOLUME, params, callback, volume);
	}

	/**
	 * Unlike createHolderVolume, no status is sent, and the volume's id goes under "id".
	 */
	public static void updateHolderVolume(Callback callback, Long memberId, Long familyId, VolumeInfoDTO volume) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("holderId", familyId);
		params.put("id", volume.getVolumeId());
		params.put("startTime", volume.getStartTime());
		params.put("endTime", volume.getEndTime());
		params.put("volumeNum", volume.getVolumeValue());
		params.put("repeatExpression", volume.getRepeatExpression());
		doRequest(ApiEnum.UPDATE_VOLUME, params, callback, volume);
	}

	/**
	 * "version" is fixed at "3" as in notifyJoinChannel, but no type or videoId is ever sent.
	 */
	public static void notifyJoinVoiceChannel(Callback callback, long holderId, long memberId) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		params.put("version", "3");
		doRequest(ApiEnum.INVITE_JOIN_VOICECHANNLE, params, callback, null);
	}

	/**
	 * Both ids are converted to decimal text.
	 */
	public static void remoteShutDown(Callback callback, long holderId, long memberId) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.REMOTE_SHUTDOWN, params, callback, null);
	}

	/**
	 * Both boxed ids are converted to text.
	 */
	public static void holderMedicineGet(Callback callback, Long memberId, Long holderId) {
		Map<String, Object> params = new HashMap<>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		doRequest(ApiEnum.HOLDERMEDICINE_GET, params, callback, null);
	}

	//服药提醒
	public static void createHolderMedicine(Callback callback, Long memberId, Long familyId, MedeniceInfoDTO medenice) {
		// The medicine fields are sent under the alarm key names (alarmName, alarmTime,
		// alarmTimeStr), the same layout that createHolderAlarm uses.
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("holderId", familyId);
		params.put("alarmName", medenice.getMedicineName());
		params.put("alarmTime", medenice.getMedicineTime());
		params.put("alarmTimeStr", medenice.getMedicineTimeStr());
		// Uses the same rule as the alarm calls: only the exact expression "0000000" gives "0".
		params.put("repeatFlag",  "0000000".equals(medenice.getRepeatExpression())?"0":"1");
		params.put("repeatExpression", medenice.getRepeatExpression());
		params.put("status", medenice.getStatus());
		doRequest(ApiEnum.HOLDERMEDICINE_CREATE, params, callback, medenice);
	}

	/**
	 * The medicine id is sent under "alarmId".
	 */
	public static void holderMedicineDelete(Callback callback, Long userId, Long familyId, Long alarmId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(userId));
		params.put("holderId", String.valueOf(familyId));
		params.put("alarmId", String.valueOf(alarmId));
		doRequest(ApiEnum.HOLDERMEDICINE_DELETE, params, callback, null);
	}

	/**
	 * The Boolean status becomes "true", "false" or "null".
	 */
	public static void holderMedicineUpdateStatus(Callback callback, Long userId, Long familyId, Long alarmId, Boolean status){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", String.valueOf(userId));
		params.put("holderId", String.valueOf(familyId));
		params.put("alarmId", String.valueOf(alarmId));
		params.put("status", String.valueOf(status));
		doRequest(ApiEnum.HOLDERMEDICINE_UPDATESTATUS, params, callback, null);
	}

	/**
	 * The medicine id goes under "alarmId", and the DTO is passed as the tag.
	 */
	public static void updateHolderMedicine(Callback callback, Long memberId, Long familyId, MedeniceInfoDTO medeniceInfo) {
		Map<String, Object> params = new HashMap<>();
		params.put("memberId", memberId);
		params.put("holderId", familyId);
		params.put("alarmId", medeniceInfo.getMedicineId());
		params.put("alarmName", medeniceInfo.getMedicineName());
		params.put("alarmTime", medeniceInfo.getMedicineTime());
		params.put("alarmTimeStr", medeniceInfo.getMedicineTimeStr());
		params.put("repeatFlag",  "0000000".equals(medeniceInfo.getRepeatExpression())?"0":"1");
		params.put("repeatExpression", medeniceInfo.getRepeatExpression());
		params.put("status", medeniceInfo.getStatus());
		doRequest(ApiEnum.HOLDERMEDICINE_UPDATE, params, callback, medeniceInfo);
	}

	/**
	 * The ids are put as boxed Longs.
	 */
	public static void holderFallAlertGet(Callback callback, Long holderId, Long memberId){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("memberId", memberId);
		doRequest(ApiEnum.FALL_ALERT_GET, params, callback, null);
	}

	/**
	 * level and status are put as boxed values, not text.
	 */
	public static void holderFallAlertSet(Callback callback, Long holderId, Long memberId, int level, Boolean status){
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", holderId);
		params.put("memberId", memberId);
		params.put("level", level);
		params.put("status", status);
		doRequest(ApiEnum.FALL_ALERT_UPDATE, params, callback, null);
	}

	/**
	 * Uses the same layout as setHolderCareTimeRange, but frequency and status are put as a boxed
	 * Integer and Boolean rather than text.
	 */
	public static void setHolderSitLongStatus(Callback callback, long memberId, long holderId, String startTime,
											  String endTime, String loops, int frequency, boolean enable) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("amSec", startTime);
		params.put("pmSec", endTime);
		params.put("repeatExpression", loops);
		params.put("frequency", frequency);
		params.put("status", enable);
		doRequest(ApiEnum.SIT_LONG_HINT_SET, params, callback, enable);
	}

	/**
	 * Both ids are converted to decimal text.
	 */
	public static void getHodlerSitLongStatus(Callback callback, long memberId, long holderId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		doRequest(ApiEnum.SIT_LONG_HINT_GET, params, callback, null);
	}

	/**
	 * testDate is sent unchanged.
	 */
	public static void getBloodOxygenData(Callback callback, long memberId, long holderId, String testDate) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("testDate", testDate);
		doRequest(ApiEnum.GET_BLOOD_OXYGEN_DATA, params, callback, null);
	}

	/**
	 * testDate is sent unchanged.
	 */
	public static void getHeartRateData(Callback callback, long memberId, long holderId, String testDate) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("testDate", testDate);
		doRequest(ApiEnum.GET_HEART_RATE_DATA, params, callback, null);
	}

	/**
	 * This call uses "reportDate" where the other two health queries use "testDate".
	 */
	public static void getBloodPressureData(Callback callback, long memberId, long holderId, String reportDate) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("memberId", String.valueOf(memberId));
		params.put("holderId", String.valueOf(holderId));
		params.put("reportDate", reportDate);
		doRequest(ApiEnum.GET_BLOOD_PRESSURE_DATA, params, callback, null);
	}

	/**
	 * Returns the Cancelable from doRequest and passes holderId as the tag, so an outdated request
	 * can be aborted or recognised.
	 */
	public static org.xutils.common.Callback.Cancelable getLatestThreeMessage(Callback callback, long holderId, long memberId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		return doRequest(ApiEnum.GET_UNDELETE_MESSAGE, params, callback, holderId);
	}

	/**
	 * regId and regType are sent with device details that are read at call time.
	 */
	public static void updateFCMRegistId(Callback callback, long memberId, String regId, int regType) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("memberId", memberId);
		params.put("packageName", App.getInstance().getPackageName());
		params.put("regId", regId);
		params.put("regType", regType);
		// appVersion is a fixed literal and is not read from the installed package.
		params.put("appVersion", "1.5.1_54");
		params.put("sysType", 1);
		params.put("phoneVersion", "Android_" + Build.VERSION.RELEASE);
		// BRAND and BOARD are joined with no separator after the "Brand_" prefix.
		params.put("phoneType", "Brand_" + Build.BRAND + Build.BOARD);
		doRequest(ApiEnum.POST_FCM_REGISTID, params, callback, null);
	}

	/**
	 * Returns the Cancelable from doRequest, with holderId as the tag.
	 */
	public static org.xutils.common.Callback.Cancelable getNotifyCanceljoinchannel(Callback callback, long holderId, long memberId,
			String videoId) {
		Map< String, Object> params = new HashMap< String, Object>();
		params.put("holderId", String.valueOf(holderId));
		params.put("memberId", String.valueOf(memberId));
		// String.valueOf on a String videoId sends a null as the text "null".
		params.put("videoId", String.valueOf(videoId));
		return doRequest(ApiEnum.GET_NOTIFY_CANCELJOINCHANNEL, params, callback, holderId);
	}
}
