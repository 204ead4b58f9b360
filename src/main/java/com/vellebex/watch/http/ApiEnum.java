/*
 * Maps each server call the app makes to an HTTP verb, a host selector, a relative path and a Gson
 * TypeToken describing the JSON reply. A caller picks a constant and asks getUrl for the full
 * address, getMethod for the verb and getTypeToken for the type to parse the response body into.
 * getUrl does not store a built address: it reads BaseApi.realApiHost or BaseApi.realFileHost on
 * every call and joins it to the path. The constants are built once when the enum class loads and
 * hold only final fields, so every request using one constant shares the same values.
 */
package com.vellebex.watch.http;

import com.google.gson.reflect.TypeToken;
import com.vellebex.watch.bean.AlarmInfoDTO;
import com.vellebex.watch.bean.BindInfoDTO;
import com.vellebex.watch.bean.BloodOxygenBean;
import com.vellebex.watch.bean.BloodPressureBean;
import com.vellebex.watch.bean.CareLogBean;
import com.vellebex.watch.bean.ChatMsgDTO;
import com.vellebex.watch.bean.CheckUpdateBean;
import com.vellebex.watch.bean.CurriculumDTO;
import com.vellebex.watch.bean.DiscoverItem;
import com.vellebex.watch.bean.FallAlertBean;
import com.vellebex.watch.bean.HeartRateBean;
import com.vellebex.watch.bean.HolderAlbumDTO;
import com.vellebex.watch.bean.HolderDetailDTO;
import com.vellebex.watch.bean.HolderInfo;
import com.vellebex.watch.bean.HolderMembersDTO;
import com.vellebex.watch.bean.HolderMembersForBaby2;
import com.vellebex.watch.bean.HolderPositionDto;
import com.vellebex.watch.bean.HolderSetting;
import com.vellebex.watch.bean.HomepageInfoDTO;
import com.vellebex.watch.bean.MedeniceInfoDTO;
import com.vellebex.watch.bean.NotifyDetail;
import com.vellebex.watch.bean.Oauth2LoginDTO;
import com.vellebex.watch.bean.PictureShowItemDTO;
import com.vellebex.watch.bean.PictureShowTopItemDTO;
import com.vellebex.watch.bean.QRCodeInfo;
import com.vellebex.watch.bean.RecommendInfo;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.SOSNumberDTO;
import com.vellebex.watch.bean.SecurityZoneDTO;
import com.vellebex.watch.bean.ServerConfigDTO;
import com.vellebex.watch.bean.SitLongBean;
import com.vellebex.watch.bean.SosInfo;
import com.vellebex.watch.bean.StepCount;
import com.vellebex.watch.bean.StepInfoDTO;
import com.vellebex.watch.bean.TimeRangeSetting;
import com.vellebex.watch.bean.TimeZone;
import com.vellebex.watch.bean.VolumeInfoDTO;
import com.vellebex.watch.bean.WatchFriendDTO;
import com.vellebex.watch.bean.WiFiInfo;
import com.vellebex.watch.database.PushMessage;

import java.util.List;

import org.xutils.http.HttpMethod;

/**
 * Api地址枚举<BR>
 *
 */
public enum ApiEnum {

    // 上传文件
    UPLOAD_FILE(HttpMethod.POST, 1, "", new TypeToken<ReturnBean<String>>() {
    }),
    // 下载文件
    DOWNLOAD_FILE(HttpMethod.POST, 1, "", new TypeToken<ReturnBean<String>>() {
    }),
    // 登录表单
    OAUTH2_LOGIN(HttpMethod.POST, 0, "oauth2/accessToken", new TypeToken<ReturnBean<Oauth2LoginDTO>>() {
    }),
    // 谷歌登录
    GOOGLE_LOGIN(HttpMethod.POST, 0, "google/googleLogin", new TypeToken<ReturnBean<Oauth2LoginDTO>>() {
    }),
    // facebook登录
    FACEBOOK_LOGIN(HttpMethod.POST, 0, "facebook/facebookLogin", new TypeToken<ReturnBean<Oauth2LoginDTO>>() {
    }),
    // 注册
    REGISTER(HttpMethod.POST, 0, "member/regist.json", new TypeToken<ReturnBean<Object>>() {
    }),


    // 获取用户数据
    GET_USERINFO(HttpMethod.GET, 0, "member/get", new TypeToken<ReturnBean<Oauth2LoginDTO>>() {
    }),

    // 更新用户信息
    UPDATE_USERINFO(HttpMethod.POST, 0, "member/update", new TypeToken<ReturnBean<Object>>() {
    }),

    // 获取短信验证码
    GET_CHECK_CODE(HttpMethod.GET, 0, "common/msg.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取邮箱验证码
    GET_GOOGLECHECK_CODE(HttpMethod.GET, 0, "common/email.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取图片验证码
    GET_IMAGE_VERIFY_CODE(HttpMethod.GET, 0, "/validateCode/getValidateCode", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取服务器URL配置
    GET_URL(HttpMethod.GET, 0, "server/get.json?", new TypeToken<ReturnBean<ServerConfigDTO>>() {
    }),

    // 修改密码
    MODIFY_PASSWORD(HttpMethod.POST, 0, "member/upass.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取关注成员列表
    GET_FOLLOW_MEMBER(HttpMethod.GET, 0, "monitor/list.json", new TypeToken<ReturnBean<List<HolderMembersDTO>>>() {
    }),

    //v2家庭号码接口
    GET_FOLLOW_MEMBER_FOR_BABY2(HttpMethod.GET, 0, "familyNumber/v2/list", new TypeToken<ReturnBean<List<HolderMembersForBaby2>>>() {
    }),
    /**
     * Posts to the v2 familyNumber path on the API host. The reply is parsed as
     * ReturnBean<Object>, so only the envelope is typed and the payload is left as Gson's generic
     * maps, lists, numbers or strings.
     */
    ADD_FOLLOW_MEMBER_FOR_BABY2(HttpMethod.POST, 0, "familyNumber/v2/add", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Same host, verb and untyped ReturnBean<Object> reply as the v2 add entry above; only the
     * path differs.
     */
    DELETE_FOLLOW_MEMBER_FOR_BABY2(HttpMethod.POST, 0, "familyNumber/v2/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Third write call of the v2 familyNumber group, again with an untyped ReturnBean<Object>
     * reply; the matching read call above parses List<HolderMembersForBaby2>.
     */
    UPDATE_FOLLOW_MEMBER_FOR_BABY2(HttpMethod.POST, 0, "familyNumber/v2/update", new TypeToken<ReturnBean<Object>>() {
    }),

    // 绑定设备
    BOUND_DEVICE(HttpMethod.POST, 0, "holder/bind.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取电子围栏
    GET_SECURITY_ZONE(HttpMethod.GET, 0, "barrier/list.json", new TypeToken<ReturnBean<List<SecurityZoneDTO>>>() {
    }),

    // SOS设置
    SOS_SET(HttpMethod.POST, 0, "holder/sos.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 设置电子围栏
    SET_SECURITY_ZONE(HttpMethod.POST, 0, "barrier/set.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 编辑电子围栏
    EDITOR_SECURITY_ZONE(HttpMethod.POST, 0, "barrier/update.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取关注表格
    GET_HOLDER_LIST(HttpMethod.GET, 0, "holder/list", new TypeToken<ReturnBean<List<HolderInfo>>>() {
    }),
    // 获取设备详情
    GET_HOLDER_DETAIL(HttpMethod.GET, 0, "holder/detail", new TypeToken<ReturnBean<HolderDetailDTO>>() {
    }),

    // 完善表格信息
    ADD_HOLDER_INFO(HttpMethod.POST, 0, "holder/improve.json", new TypeToken<ReturnBean<String>>() {
    }),
    // 修改表格信息
    UPDATE_HOLDER_INFO(HttpMethod.POST, 0, "holder/v2/update.json", new TypeToken<ReturnBean<String>>() {
    }),
    // 获取表格位置列表
    GET_HOLDER_POSITION(HttpMethod.GET, 0, "position/list", new TypeToken<ReturnBean<List<HolderPositionDto>>>() {
    }),


    // 版本升级 新版
    CHECK_UPDATE(HttpMethod.GET, 0, "common/checkUpdate", new TypeToken<ReturnBean<CheckUpdateBean>>() {
    }),

    // 设置定位频率
    LOCATION_FREQ(HttpMethod.POST, 0, "holder/frequency.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 是否有管理员
    HAS_ADMIN(HttpMethod.POST, 0, "monitor/is_admin.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 申请关注
    APPLY_FOLLOW(HttpMethod.POST, 0, "monitor/apply.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 同意申请
    AGREE_APPLY(HttpMethod.POST, 0, "monitor/accept.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 拒绝申请
    PASS_APPLY(HttpMethod.POST, 0, "monitor/pass.json", new TypeToken<ReturnBean<String>>() {
    }),

    // sos分组列表
    SOS_LIST(HttpMethod.GET, 0, "holder/sos_list.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 设置电子围栏显示或隐藏
    OPERATE_SECURITY_ZONE(HttpMethod.POST, 0, "barrier/operate.json", new TypeToken<ReturnBean<String>>() {
    }),
    // 删除电子围栏
    DELETE_SECURITY_ZONE(HttpMethod.POST, 0, "barrier/delete.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 取消关注者
    CANCEL_FOLLOW(HttpMethod.POST, 0, "monitor/cancelAttention.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 同意/拒绝申请
    AGREE_REFUSE(HttpMethod.POST, 0, "monitor/refuse.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 邀请申请
    INVITE_FOLLOW(HttpMethod.POST, 0, "monitor/invitation.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取位置验证码
    GET_LOCATION_CODE(HttpMethod.GET, 0, "member/genLocationCode.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 获取激活码
    GET_REGIST_CODE(HttpMethod.GET, 0, "holder/genRegistCode.json", new TypeToken<ReturnBean<String>>() {
    }),

    // 解绑设备设置
    UNBOUND_DEVICE(HttpMethod.POST, 0, "holder/unbound.json", new TypeToken<ReturnBean<String>>() {
    }),
    //ios初始化 只用于ios提交token
    INIT_TOKEN(HttpMethod.POST, 0, "member/iosInit.json", new TypeToken<ReturnBean<String>>() {
    }),

    //提醒闹钟 创建..
    HOLDERALARM_CREATE(HttpMethod.POST, 0, "holderAlarm/create", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * The holderAlarm writes (create, update, delete, updateStatus) all parse ReturnBean<Object>,
     * so their payload is never read as a typed bean.
     */
    HOLDERALARM_UPDATE(HttpMethod.POST, 0, "holderAlarm/update", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Uses the same holderAlarm prefix as the create and update entries; the path is used exactly
     * as written after the API host.
     */
    HOLDERALARM_DELETE(HttpMethod.POST, 0, "holderAlarm/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Path segments are case-sensitive in a URL, so "updateStatus" must keep its capital S.
     */
    HOLDERALARM_UPDATESTATUS(HttpMethod.POST, 0, "holderAlarm/updateStatus", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * The only holderAlarm entry sent as GET, and the only one whose reply is typed, as
     * List<AlarmInfoDTO>.
     */
    HOLDERALARM_GET(HttpMethod.GET, 0, "holderAlarm/list", new TypeToken<ReturnBean<List<AlarmInfoDTO>>>() {
    }),

    //发送聊天消息
    SEND_CHAT_MSG(HttpMethod.POST, 0, "im/message/send", new TypeToken<ReturnBean<ChatMsgDTO>>() {
    }),
    /**
     * Reads the im/message list as List<ChatMsgDTO>, the same element type that the send call
     * above returns as a single object.
     */
    GET_CHAT_LIST(HttpMethod.GET, 0, "im/message/list", new TypeToken<ReturnBean<List<ChatMsgDTO>>>() {
    }),
    /**
     * A second chat path pair under "chat/" that parses the same ChatMsgDTO type as the
     * "im/message" pair, so either pair can feed the same chat model.
     */
    SEND_CHAT_MSG2(HttpMethod.POST, 0, "chat/sendInfo", new TypeToken<ReturnBean<ChatMsgDTO>>() {
    }),
    /**
     * GET counterpart of the "chat/sendInfo" entry, parsed as a list of ChatMsgDTO.
     */
    GET_CHAT_LIST2(HttpMethod.GET, 0, "chat/getInfo", new TypeToken<ReturnBean<List<ChatMsgDTO>>>() {
    }),
    /**
     * The path ends in "?", so any text appended to getUrl's result becomes the query string
     * directly, with no extra separator needed.
     */
    GET_CARE_LOG(HttpMethod.GET, 0, "record/list.json?", new TypeToken<ReturnBean<List<CareLogBean>>>() {
    }),
    /**
     * Record deletion; the reply is read as ReturnBean<String>, like most ".json" write calls in
     * this enum.
     */
    DELETE_RECORD(HttpMethod.POST, 0, "record/delete.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to message/delete.json on the API host with a String payload in the reply.
     */
    DEL_SYSMSG(HttpMethod.POST, 0, "message/delete.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to suggestion/addsuggest.json; the reply is parsed as ReturnBean<String>.
     */
    FEEDBACK(HttpMethod.POST, 0, "suggestion/addsuggest.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to the "admincancelAttention" path, separate from the "cancelAttention" path used by
     * CANCEL_FOLLOW above.
     */
    DEL_ATTENTION(HttpMethod.POST, 0, "monitor/admincancelAttention.json", new TypeToken<ReturnBean<String>>() {
    }),
    //家庭号码
    ADD_SOSNUMBER(HttpMethod.POST, 0, "family_number/add.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * The family_number writes (add, delete, set_sort, edit_admin) all parse ReturnBean<String>,
     * unlike the v2 familyNumber writes, which parse ReturnBean<Object>.
     */
    DEL_SOSNUMBER(HttpMethod.POST, 0, "family_number/delete.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to the set_sort path; only the envelope and a String payload are read back.
     */
    SET_SOSNUMBERINDEX(HttpMethod.POST, 0, "family_number/set_sort.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Reads the family_number list as List<SOSNumberDTO>.
     */
    GET_SOSNUMBERLIST(HttpMethod.GET, 0, "family_number/list.json", new TypeToken<ReturnBean<List<SOSNumberDTO>>>() {
    }),
    /**
     * Reads the reply straight into List<PushMessage>, a type from the database package, so the
     * JSON fields must line up with that class's fields for Gson to fill them.
     */
    GET_ALERT_MSG(HttpMethod.GET, 0, "message/list.json", new TypeToken<ReturnBean<List<PushMessage>>>() {
    }),
    /**
     * Also parses List<PushMessage>; like the care log path, this one ends in "?" so appended
     * parameters form the query string.
     */
    GET_PUSH_MESSAGE(HttpMethod.GET, 0, "log_message/get?", new TypeToken<ReturnBean<List<PushMessage>>>() {
    }),
    /**
     * Posts to log_message/delete.json; the reply is parsed as ReturnBean<String>.
     */
    DEL_PUSH_MESSAGE(HttpMethod.POST, 0, "log_message/delete.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to holder/set_move.json with a String payload in the reply.
     */
    SET_MOVE_REMIND(HttpMethod.POST, 0, "holder/set_move.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to holder/set_static.json with a String payload in the reply.
     */
    SET_STATIC_OPEN(HttpMethod.POST, 0, "holder/set_static.json", new TypeToken<ReturnBean<String>>() {
    }),


    /**
     * Unlike most neighbouring holder paths, this one has no ".json" suffix; each path is joined
     * verbatim after the host.
     */
    SET_AUDIO_TYPE(HttpMethod.POST, 0, "holder/setAudioTypes", new TypeToken<ReturnBean<String>>() {
    }),

    /**
     * Posts to the family_number edit_admin path, parsed as ReturnBean<String>.
     */
    EDITOR_SOS_ADMIN(HttpMethod.POST, 0, "family_number/edit_admin.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to holder/setTimeZone.json; the zone list itself is read by GET_TIMEZONE_LIST further
     * down.
     */
    SET_TIME_ZONE(HttpMethod.POST, 0, "holder/setTimeZone.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Reads content/list.json as List<DiscoverItem>.
     */
    GET_DISCOVER_LIST(HttpMethod.GET, 0, "content/list.json", new TypeToken<ReturnBean<List<DiscoverItem>>>() {
    }),
    /**
     * Type 0 joins this path to the API host. It is
     * a format string whose three %s slots take latitude, longitude and language, in that order,
     * before the request is made. The response is read as a plain String rather than a ReturnBean,
     * because this service does not use the app's own response envelope.
     */
    QUERY_LOCATION_FROM_GOOGLE(HttpMethod.GET, 0, "maps/api/geocode/json?latlng=%s,%s&sensor=true&language=%s&key=YOUR_GOOGLE_MAPS_API_KEY", new TypeToken<String>() {
    }),
    /**
     * Posts to "holder/bind2" and parses a BindInfoDTO, whereas BOUND_DEVICE uses
     * "holder/bind.json" and reads only a String.
     */
    BIND_DEVICE(HttpMethod.POST, 0, "holder/bind2", new TypeToken<ReturnBean<BindInfoDTO>>() {
    }),
    /**
     * Posts to holder/updateSim.json with a String payload in the reply.
     */
    UPDATE_SIM(HttpMethod.POST, 0, "holder/updateSim.json", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Reads a single QRCodeInfo object, not a list.
     */
    GET_QR_CODE_2(HttpMethod.GET, 0, "holder/getQrCode.json", new TypeToken<ReturnBean<QRCodeInfo>>() {
    }),
    /**
     * Setter of the class-time pair; its GET counterpart parses TimeRangeSetting.
     */
    SET_DISABLE_IN_CLASS(HttpMethod.POST, 0, "holderSchedule/setClassTime", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Parses TimeRangeSetting, the same type used by GET_CARE_TIME_RANGE.
     */
    GET_DISABLE_IN_CLASS(HttpMethod.GET, 0, "holderSchedule/getClassTime", new TypeToken<ReturnBean<TimeRangeSetting>>() {
    }),
    /**
     * Reads the holderWifi list as List<WiFiInfo>.
     */
    GET_HOLDER_WIFI_LIST(HttpMethod.GET, 0, "holderWifi/list", new TypeToken<ReturnBean<List<WiFiInfo>>>() {
    }),
    /**
     * Add and update both parse ReturnBean<Long>, so the payload comes back as a boxed Long rather
     * than a String.
     */
    ADD_HOLDER_WIFI(HttpMethod.POST, 0, "holderWifi/add", new TypeToken<ReturnBean<Long>>() {
    }),
    /**
     * Same Long payload type as the add entry above.
     */
    UPDATE_HOLDER_WIFI(HttpMethod.POST, 0, "holderWifi/update", new TypeToken<ReturnBean<Long>>() {
    }),
    /**
     * Unlike add and update, delete parses a List<WiFiInfo> payload.
     */
    DELETE_HOLDER_WIFI(HttpMethod.POST, 0, "holderWifi/delete", new TypeToken<ReturnBean<List<WiFiInfo>>>() {
    }),
    /**
     * Reads one CurriculumDTO from holderClassSchedule/list.
     */
    GET_CURRICULUM(HttpMethod.GET, 0, "holderClassSchedule/list", new TypeToken<ReturnBean<CurriculumDTO>>() {
    }),
    /**
     * Writes to holderClassSchedule/set with an untyped ReturnBean<Object> reply.
     */
    SET_CURRICULUM(HttpMethod.POST, 0, "holderClassSchedule/set", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to "cmd/callPhone"; both cmd writes here parse ReturnBean<Object>.
     */
    CMD_RMON(HttpMethod.POST, 0, "cmd/callPhone", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to "cmd/takePhoto"; the reply payload is untyped.
     */
    CMD_TAKE_PIC(HttpMethod.POST, 0, "cmd/takePhoto", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Setter of the concern-time pair, read back through GET_CARE_TIME_RANGE.
     */
    SET_CARE_TIME_RANGE(HttpMethod.POST, 0, "holderSchedule/setConcernTime", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Parses TimeRangeSetting, the same type as the class-time getter above.
     */
    GET_CARE_TIME_RANGE(HttpMethod.GET, 0, "holderSchedule/getConcernTime", new TypeToken<ReturnBean<TimeRangeSetting>>() {
    }),
    /**
     * Reads a single HolderSetting from holderSet/get.
     */
    GET_DEVICE_PARAMS(HttpMethod.GET, 0, "holderSet/get", new TypeToken<ReturnBean<HolderSetting>>() {
    }),
    /**
     * Posts to holderSet/update; the reply is parsed as ReturnBean<String>.
     */
    SET_DEVICE_PARAM(HttpMethod.POST, 0, "holderSet/update", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Reads holderSet/listTimeZone as List<TimeZone>.
     */
    GET_TIMEZONE_LIST(HttpMethod.GET, 0, "holderSet/listTimeZone", new TypeToken<ReturnBean<List<TimeZone>>>() {
    }),
    //查询设备相关信息和最后位置
    GET_HOMEPAGE_INFO(HttpMethod.GET, 0, "home/get", new TypeToken<ReturnBean<HomepageInfoDTO>>() {
    }),
    // 取用户所有设备的最后一次GPS:
    GET_ALL_DEVICES(HttpMethod.GET, 0, "monitor/getAllDeviceLocation", new TypeToken<ReturnBean<List<HomepageInfoDTO>>>() {
    }),
    //查询设备最新位置信息
    REQUEST_LOCATION(HttpMethod.GET, 0, "cmd/getLocation", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Reads im/friend/list as List<WatchFriendDTO>.
     */
    GET_WATCH_FRIEND_LIST(HttpMethod.GET, 0, "im/friend/list", new TypeToken<ReturnBean<List<WatchFriendDTO>>>() {
    }),
    /**
     * Posts to im/friend/update with an untyped ReturnBean<Object> reply.
     */
    UPDATE_WATCH_FRIEND(HttpMethod.POST, 0, "im/friend/update", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to im/friend/delete with an untyped ReturnBean<Object> reply.
     */
    DETELE_WATCH_FRIEND(HttpMethod.POST, 0, "im/friend/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    //发送聊天文件 走独立的服务器
    SEND_CHAT_FILE(HttpMethod.POST, 0, "chatfile", new TypeToken<ReturnBean<Oauth2LoginDTO>>() {
    }),
    //取七牛token
    GET_QINIU_TOKEN(HttpMethod.GET, 0, "qiniu/getUpToken", new TypeToken<ReturnBean<String>>() {
    }),
    //拍拍相关
    //------------------pai pai-----------------------------------------
    GET_BABY_PICTURE_LIST(HttpMethod.GET, 0, "holderAlbum/set/list", new TypeToken<ReturnBean<List<HolderAlbumDTO>>>() {
    }),
    /**
     * Parses a single HolderAlbumDTO, whereas the set list above parses a list of them.
     */
    GET_BABY_DAY_MORE_PICTURE(HttpMethod.GET, 0, "holderAlbum/day/list", new TypeToken<ReturnBean<HolderAlbumDTO>>() {
    }),
    /**
     * Reads one RecommendInfo object from holderAlbum/recommend.
     */
    GET_RECOMMEND(HttpMethod.GET, 0, "holderAlbum/recommend", new TypeToken<ReturnBean<RecommendInfo>>() {
    }),
    /**
     * The two paipai list paths below both parse List<PictureShowItemDTO>.
     */
    GET_PAIPAI_LIST(HttpMethod.GET, 0, "paipai/list", new TypeToken<ReturnBean<List<PictureShowItemDTO>>>() {
    }),
    /**
     * Reads paipai/space/list with the same element type as paipai/list.
     */
    GET_BABY_ZONE_LIST(HttpMethod.GET, 0, "paipai/space/list", new TypeToken<ReturnBean<List<PictureShowItemDTO>>>() {
    }),
    /**
     * The top list uses its own element type, PictureShowTopItemDTO.
     */
    GET_PAIPAI_SHOW_TOP_LIST(HttpMethod.GET, 0, "paipai/top", new TypeToken<ReturnBean<List<PictureShowTopItemDTO>>>() {
    }),
    /**
     * The write calls in this group (share, upvote, delete, view, zan) all parse
     * ReturnBean<Object>.
     */
    SHARE_TO_PAIPAI(HttpMethod.POST, 0, "holderAlbum/shareToPaipai", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderAlbum/day/upvote; the reply payload is untyped.
     */
    FAVOR_DAY_PICTURE(HttpMethod.POST, 0, "holderAlbum/day/upvote", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderAlbum/delete; the reply payload is untyped.
     */
    DELETE_BABY_PICTURE(HttpMethod.POST, 0, "holderAlbum/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Sent as POST with an untyped reply.
     */
    VIEW_SINGLE_PICTURE(HttpMethod.POST, 0, "paipai/view", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to paipai/zan; the reply payload is untyped.
     */
    FAVOR_SHOW_PICTURE(HttpMethod.POST, 0, "paipai/zan", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Reads a single PictureShowItemDTO rather than a list.
     */
    BABY_CENTER_TOP(HttpMethod.GET, 0, "paipai/space/top", new TypeToken<ReturnBean<PictureShowItemDTO>>() {
    }),
    /**
     * Posts to paipai/delete; the reply payload is untyped.
     */
    DELETE_PAIPAI_PICTURE(HttpMethod.POST, 0, "paipai/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    //------------------pai pai end-----------------------------------------
    SEND_VIDEO_REQUEST(HttpMethod.POST, 0, "video/notifyJoinChannel", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to callRecords/add with an untyped ReturnBean<Object> reply.
     */
    UPLOAD_VIDEO_CALL_RECORD(HttpMethod.POST, 0, "callRecords/add", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * The three sport reads (info, getHisStep, getGoal) all parse StepInfoDTO.
     */
    GET_SPORT_DATA(HttpMethod.GET, 0, "sport/info", new TypeToken<ReturnBean<StepInfoDTO>>() {
    }),
    /**
     * Same StepInfoDTO reply type as the sport info entry above.
     */
    GET_HIS_SPORT_DATA(HttpMethod.GET, 0, "sport/getHisStep", new TypeToken<ReturnBean<StepInfoDTO>>() {
    }),
    /**
     * Also parsed as StepInfoDTO.
     */
    GET_SPORT_GOAL(HttpMethod.GET, 0, "sport/getGoal", new TypeToken<ReturnBean<StepInfoDTO>>() {
    }),
    /**
     * Posts to sport/updateGoal; the reply is parsed as ReturnBean<String>.
     */
    UPDATE_SPORT_GOAL(HttpMethod.POST, 0, "sport/updateGoal", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Sent as POST yet parses a StepCount payload.
     */
    SPORT_COUNT(HttpMethod.POST, 0, "sport/step/count", new TypeToken<ReturnBean<StepCount>>() {
    }),

    /**
     * Reads the volume schedule list as List<VolumeInfoDTO>.
     */
    GET_VOLUME_LIST(HttpMethod.GET, 0, "holderSchedule/volume/list", new TypeToken<ReturnBean<List<VolumeInfoDTO>>>() {
    }),
    /**
     * The volume writes (add, update, status, delete) all parse ReturnBean<Object>.
     */
    ADD_VOLUME(HttpMethod.POST, 0, "holderSchedule/volume/add", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderSchedule/volume/update; the reply payload is untyped.
     */
    UPDATE_VOLUME(HttpMethod.POST, 0, "holderSchedule/volume/update", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to the "status" path under holderSchedule/volume.
     */
    CLOSE_VOLUME(HttpMethod.POST, 0, "holderSchedule/volume/status", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderSchedule/volume/delete; the reply payload is untyped.
     */
    DELETE_VOLUME(HttpMethod.POST, 0, "holderSchedule/volume/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Sent as GET, whereas SEND_VIDEO_REQUEST for notifyJoinChannel is sent as POST.
     */
    INVITE_JOIN_VOICECHANNLE(HttpMethod.GET, 0, "video/notifyJoinVoiceChannel", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to cmd/remoteShutdown with an untyped reply.
     */
    REMOTE_SHUTDOWN(HttpMethod.POST, 0, "cmd/remoteShutdown", new TypeToken<ReturnBean<Object>>() {
    }),

    /**
     * Reads notification/list as List<NotifyDetail>.
     */
    GET_UNDELETE_MESSAGE(HttpMethod.GET, 0, "notification/list", new TypeToken<ReturnBean<List<NotifyDetail>>>() {
    }),
    /**
     * Posts to notification/delete; the reply is parsed as ReturnBean<String>.
     */
    DELETE_USER_MESSAGE(HttpMethod.POST, 0, "notification/delete", new TypeToken<ReturnBean<String>>() {
    }),
    /**
     * Posts to fcm/regId; the reply is parsed as ReturnBean<String>.
     */
    POST_FCM_REGISTID(HttpMethod.POST, 0, "fcm/regId", new TypeToken<ReturnBean<String>>() {
    }),

    //一键SOS
    GET_SOS_NUMBER(HttpMethod.GET, 0, "sosPhone/getSosPhone", new TypeToken<ReturnBean<SosInfo>>() {
    }),
    /**
     * Setter paired with GET_SOS_NUMBER, which parses SosInfo.
     */
    SET_SOS_NUMBER(HttpMethod.POST, 0, "sosPhone/setSosPhone", new TypeToken<ReturnBean<Object>>() {
    }),

    //吃药提醒 创建..
    HOLDERMEDICINE_GET(HttpMethod.GET, 0, "holderAlarmMedicine/list", new TypeToken<ReturnBean<List<MedeniceInfoDTO>>>() {
    }),
    /**
     * The holderAlarmMedicine writes mirror the holderAlarm writes above: same four action names,
     * all parsed as ReturnBean<Object>.
     */
    HOLDERMEDICINE_CREATE(HttpMethod.POST, 0, "holderAlarmMedicine/create", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderAlarmMedicine/update; the reply payload is untyped.
     */
    HOLDERMEDICINE_UPDATE(HttpMethod.POST, 0, "holderAlarmMedicine/update", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderAlarmMedicine/delete; the reply payload is untyped.
     */
    HOLDERMEDICINE_DELETE(HttpMethod.POST, 0, "holderAlarmMedicine/delete", new TypeToken<ReturnBean<Object>>() {
    }),
    /**
     * Posts to holderAlarmMedicine/updateStatus; the reply payload is untyped.
     */
    HOLDERMEDICINE_UPDATESTATUS(HttpMethod.POST, 0, "holderAlarmMedicine/updateStatus", new TypeToken<ReturnBean<Object>>() {
    }),

    //跌倒报警
    FALL_ALERT_GET(HttpMethod.GET, 0, "holderTumble/getTumble", new TypeToken<ReturnBean<FallAlertBean>>() {
    }),
    /**
     * Setter paired with FALL_ALERT_GET, which parses FallAlertBean.
     */
    FALL_ALERT_UPDATE(HttpMethod.POST, 0, "holderTumble/setTumble", new TypeToken<ReturnBean<Object>>() {
    }),

    //久坐提醒
    SIT_LONG_HINT_GET(HttpMethod.GET, 0, "holderSchedule/getSedentaryTime", new TypeToken<ReturnBean<SitLongBean>>() {
    }),
    /**
     * Setter paired with SIT_LONG_HINT_GET, which parses SitLongBean.
     */
    SIT_LONG_HINT_SET(HttpMethod.POST, 0, "holderSchedule/setSedentaryTime", new TypeToken<ReturnBean<Object>>() {
    }),
    //血氧数据
    GET_BLOOD_OXYGEN_DATA(HttpMethod.GET, 0, "bloodOxygen/getBloodOxygen", new TypeToken<ReturnBean<BloodOxygenBean>>() {
    }),
    //血压数据
    GET_BLOOD_PRESSURE_DATA(HttpMethod.GET, 0, "bloodPressure/getBloodPressure", new TypeToken<ReturnBean<BloodPressureBean>>() {
    }),
    //心率数据
    GET_HEART_RATE_DATA(HttpMethod.GET, 0, "heartRate/getHeartRate", new TypeToken<ReturnBean<HeartRateBean>>() {
    }),

    //通知取消加入频道
    GET_NOTIFY_CANCELJOINCHANNEL(HttpMethod.GET, 0, "video/notifyCancelJoinChannel", new TypeToken<ReturnBean<HeartRateBean>>() {
    });


    /**
     * url
     */
    private final String url;
    /**
     * xUtils verb for the request; every constant here uses GET or POST.
     */
    private final HttpMethod method;
    /**
     * Selects how getUrl builds the address: 0 prefixes BaseApi.realApiHost, 1 prefixes
     * BaseApi.realFileHost, and any other value returns url unchanged,
     * so such entries must hold a complete address.
     */
    private final int type; // 地址类型 0：API URL; 1：File URL; 其他：完整URL
    /**
     * Held as a raw TypeToken, so callers lose the static generic type and must cast the parsed
     * result themselves. The empty braces after each constant's TypeToken create an anonymous
     * subclass, which is how Gson keeps the full generic type, such as
     * ReturnBean<List<HolderInfo>>, at runtime.
     */
    private final TypeToken typeToken;


    /**
     * The argument order (method, type, url, token) differs from the field declaration order, so a
     * new constant must follow this signature and not the fields.
     */
    ApiEnum(HttpMethod method, int type, String url, TypeToken typeToken) {
        this.url = url;
        this.method = method;
        this.type = type;
        this.typeToken = typeToken;
    }

    /**
     * Returns the raw host selector, so callers can tell file-host entries (1) from API-host ones
     * (0) without parsing the URL.
     */
    public int getType() {
        return type;
    }

    /**
     * Builds the address on each call by plain string concatenation, with no separator inserted,
     * so the host value must end where the path is meant to begin.
     */
    public String getUrl() {
        // Example: GET_HOLDER_LIST has type 0, so the result is BaseApi.realApiHost followed
        // directly by "holder/list".
        if (type == 0) {
            return BaseApi.realApiHost + url;
        } else if (type == 1) {
            // UPLOAD_FILE and DOWNLOAD_FILE have type 1 and an empty path, so for them the result
            // is exactly BaseApi.realFileHost.
            return BaseApi.realFileHost + url;
        }
        // Every constant in this enum uses type 0 or 1, so this branch runs only for a constant
        // added with another type, whose url must then already be a complete address.
        return url;
    }

    /**
     * Returns the verb that each constant was given when it was built.
     */
    public HttpMethod getMethod() {
        return method;
    }

    /**
     * Gives the reply type for Gson; for QUERY_LOCATION_FROM_GOOGLE it is plain String, and for
     * every other constant it is a ReturnBean of some payload type.
     */
    public TypeToken getTypeToken() {
        return typeToken;
    }
}
