// Stand-in for the watch cloud server (a server that commands the watches; not rebuilt): its table of paths.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of the paths the app calls (ApiEnum) and of the collections the store keeps. One
 * generic store answers them all; a path is added by adding a line to PATHS.
 * <p>
 * A PATHS line is {@code <path> <OP> <collection or -> [option ...]}. OP is LIST, GET, ADD,
 * UPDATE, DELETE, PUT (one setting record per key, merged), ISSUE (issue a code for the key and
 * answer it), LAST / LASTALL (newest record of a holder / of each holder of the caller), DAY (one
 * day of readings), or a named special of StandInServer (accounts, holders, files, time zones,
 * album, picture space and calls).
 * Options (lists are comma separated):
 * <ul>
 * <li>key=p[&gt;f],... request params the records must match (param p against field f); ADD and
 * PUT also write them into the record</li>
 * <li>map=p&gt;f,... param written under another field name; set=f:v,... constant fields
 * ($member = the caller's id); bool=f,... written as true for "1"/"true"; file=f,... fields that
 * take the URL of the uploaded "file"</li>
 * <li>pick=flag:val:f0|f1|... writes param val into the field that param flag numbers</li>
 * <li>once=code: ADD refuses with that code when a record with the same keys exists</li>
 * <li>need=coll:f:code: ADD refuses with that code when no record of coll has field f equal to param f</li>
 * <li>refuse=f:code: CALL refuses with that code when the holder's field f is true</li>
 * <li>auth=p: UPLOAD answers HTTP 401 unless param p holds the upload token (the keyless ISSUE's
 * code)</li>
 * <li>view=info|detail|setting: holder record shaped as HolderInfo, HolderDetailDTO,
 * HolderSetting</li>
 * <li>reply=id|{name}|record|list|file|.field: the reply object (default: the list for LIST, the
 * record for GET, else none); list = the records of the request's holderId</li>
 * <li>cursor=p dir=p limit=p desc sort=f range=f:from:to: LIST paging (ids after the cursor, or
 * before it when param dir is "false"), order and range</li>
 * <li>day=p&gt;f list=name vals=a,b: DAY answers the newest reading of that day in vals (the
 * collection's default, else -1, when none) and the day's readings under list</li>
 * <li>with=coll:f,...: LAST and DAY also answer field f of the holder's newest record of coll (of
 * the day asked by the row's day option when the record has its field)</li>
 * </ul>
 * A COLLECTIONS line is {@code <name> [id=f,...] [time=msField,dateField] [geo=field] [{defaults}]}:
 * ids are assigned on add, time fields filled when missing, geo gets the address of the record's
 * latitude/longitude, and defaults stand under a GET or DAY answer (a holder's under its views).
 */
final class Table {

    static final String[] COLLECTIONS = {
            "member     id=memberId",
            "holder     id=holderId {\"audioTypes\":1}",
            "bind       id=bindId",
            "position   id=positionId time=locationTimeStamp,date geo=address",
            "chat       id=msgId,messageId time=msgTime",
            "chatSent   id=msgId,messageId time=msgTime",
            "push       id=messageId time=,date geo=address",
            "sysmsg     id=messageId time=,date",
            "notify     id=notifyId time=notifyTime",
            "zone       id=barrierId",
            "family     id=familyNumberId",
            "alarm      id=alarmId",
            "medicine   id=medicineId",
            "wifi       id=wifiId",
            "volume     id=id",
            "picture    id=fileId time=uploadTime",
            "paipai     id=paipaiId",
            "command    id=commandId time=time",
            "heartRate  time=,testDate {\"scope\":\"60-100\"}",
            "bloodOxygen time=,reportDate {\"scope\":\"95-100\"}",
            "bloodPressure time=,reportDate {\"minScope\":\"60-90\",\"maxScope\":\"90-140\"}",
            "step       time=,date {\"stepValue\":0,\"distance\":0,\"calory\":0}",
            "sitLong    {\"amSec\":\"08:00-11:59\",\"pmSec\":\"02:30-08:00\",\"repeatExpression\":\"1111100\",\"frequency\":60,\"status\":false}",
    };

    static final String[] PATHS = {
            // accounts
            "oauth2/accessToken              LOGIN",
            "google/googleLogin              GLOGIN",
            "facebook/facebookLogin          FLOGIN",
            "member/regist.json              REGISTER",
            "member/get                      USER",
            "member/update                   USERUPDATE",
            "member/upass.json               PASSWORD",
            "common/msg.json                 CODE      -       key=mobile",
            "common/email.json               CODE      -       key=email",
            "validateCode/getValidateCode    IMAGE",
            "member/genLocationCode.json     ISSUE     -       key=memberId",
            "qiniu/getUpToken                ISSUE",
            "fcm/regId                       PUT       fcm     key=memberId",
            "common/checkUpdate              UPDATECHECK",
            "store/apps/details              STORE",
            "maps/api/geocode/json           GEOCODE",
            "chatfile                        UPLOAD    -       reply={fileUrl} auth=upToken",
            // holders and who follows them
            "holder/bind.json                BIND",
            "holder/bind2                    BIND2",
            "holder/genRegistCode.json       ISSUE     -       key=imei",
            "server/get.json                 CONFIG",
            "monitor/is_admin.json           HASADMIN",
            "monitor/apply.json              APPLY",
            "monitor/pass.json               PASS",
            "monitor/refuse.json             UPDATE    sysmsg  key=messageId set=state:-1",
            "monitor/invitation.json         ADD       sysmsg  key=holderId map=mobile>memberMobile,msg>remark set=type:5,state:0,adminId:$member need=member:mobile:20002",
            "monitor/list.json               FOLLOWERS",
            "monitor/cancelAttention.json    DELETE    bind    key=memberId,holderId",
            "monitor/admincancelAttention.json DELETE  bind    key=holderId,mobile",
            "holder/unbound.json             DELETE    bind    key=holderId",
            "holder/list                     HOLDERS",
            "holder/detail                   GET       holder  key=holderId view=detail",
            "holder/getQrCode.json           GET       holder  key=holderId",
            "holder/improve.json             PUT       holder  key=holderId file=avatar,fullAvatar reply=file",
            "holder/v2/update.json           PUT       holder  key=id>holderId map=freq>frequency file=avatar,fullAvatar reply=file",
            "holder/frequency.json           PUT       holder  key=holderId",
            "holder/set_move.json            PUT       holder  key=holderId map=moveRemind>isMoveRemind bool=isMoveRemind",
            "holder/set_static.json          PUT       holder  key=holderId bool=staticOpen",
            "holder/setAudioTypes            PUT       holder  key=holderId",
            "holder/setTimeZone.json         PUT       holder  key=holderId",
            "holderSet/get                   GET       holder  key=holderId view=setting",
            "holderSet/update                PUT       holder  key=holderId pick=itemFlag:itemVal:answer|callLocation|electricProtect|powerOffLocation|refusePhone|deviceOffAlarm|allowSetLang|prohibitShutdown|forbidVideoCall|disableDial",
            "holderSet/listTimeZone          ZONES",
            // positions and commands to the watch
            "position/list                   LIST      position key=holderId range=date:dept:dest",
            "home/get                        LAST      position key=holderId day=currentDate>date with=step:stepValue",
            "monitor/getAllDeviceLocation    LASTALL   position",
            "cmd/getLocation                 ADD       command key=holderId set=command:getLocation",
            "cmd/takePhoto                   ADD       command key=holderId set=command:takePhoto",
            "video/notifyJoinChannel         CALL      command key=holderId set=command:joinChannel refuse=forbidVideoCall:40406",
            "video/notifyJoinVoiceChannel    CALL      command key=holderId set=command:joinVoiceChannel",
            "video/notifyCancelJoinChannel   ADD       command key=holderId set=command:cancelJoinChannel",
            "callRecords/add                 ADD       callRecord key=holderId",
            // chat, messages and notifications
            "im/message/send                 ADD       chatSent key=holderId reply=record",
            "im/message/list                 LIST      chat    key=holderId cursor=messageId limit=rows",
            "chat/sendInfo                   ADD       chatSent key=friendId>holderId reply=record",
            "chat/getInfo                    LIST      chat    key=friendId>holderId cursor=messageId",
            "log_message/get                 LIST      push    key=holderId cursor=messageId dir=direction limit=size desc",
            "log_message/delete.json         DELETE    push    key=messageId",
            "message/list.json               LIST      sysmsg  key=holderId desc",
            "message/delete.json             DELETE    sysmsg  key=messageId",
            "notification/list               LIST      notify  key=holderId desc",
            "notification/delete             DELETE    notify  key=notifyId",
            "suggestion/addsuggest.json      ADD       feedback",
            // each holder's settings and lists
            "barrier/list.json               LIST      zone    key=holderId",
            "barrier/set.json                ADD       zone    key=holderId reply=id",
            "barrier/update.json             UPDATE    zone    key=barrierId reply=.barrierId",
            "barrier/delete.json             DELETE    zone    key=barrierId",
            "family_number/list.json         LIST      family  key=holderId sort=sort",
            "family_number/add.json          ADD       family  key=holderId,mobile once=30002",
            "family_number/delete.json       DELETE    family  key=familyNumberId",
            "family_number/set_sort.json     UPDATE    family  key=familyNumberId",
            "family_number/edit_admin.json   UPDATE    family  key=holderId,oldMobile>mobile map=newName>name,newMobile>mobile",
            "familyNumber/v2/list            LIST      family  key=holderId sort=sort",
            "familyNumber/v2/add             ADD       family  key=holderId file=photoUrl",
            "familyNumber/v2/update          UPDATE    family  key=familyNumberId file=photoUrl",
            "familyNumber/v2/delete          DELETE    family  key=familyNumberId",
            "im/friend/list                  LIST      friend  key=holderId",
            "im/friend/update                UPDATE    friend  key=imUserID,imFriendID",
            "im/friend/delete                DELETE    friend  key=imUserID,imFriendID",
            "holderAlarm/list                LIST      alarm   key=holderId",
            "holderAlarm/create              ADD       alarm   key=holderId reply={alarmId}",
            "holderAlarm/update              UPDATE    alarm   key=alarmId",
            "holderAlarm/updateStatus        UPDATE    alarm   key=alarmId",
            "holderAlarm/delete              DELETE    alarm   key=alarmId",
            "holderAlarmMedicine/list        LIST      medicine key=holderId",
            "holderAlarmMedicine/create      ADD       medicine key=holderId map=alarmName>medicineName,alarmTime>medicineTime,alarmTimeStr>medicineTimeStr reply={alarmId}",
            "holderAlarmMedicine/update      UPDATE    medicine key=alarmId>medicineId map=alarmName>medicineName,alarmTime>medicineTime,alarmTimeStr>medicineTimeStr",
            "holderAlarmMedicine/updateStatus UPDATE   medicine key=alarmId>medicineId",
            "holderAlarmMedicine/delete      DELETE    medicine key=alarmId>medicineId",
            "holderWifi/list                 LIST      wifi    key=holderId",
            "holderWifi/add                  ADD       wifi    key=holderId reply=id",
            "holderWifi/update               UPDATE    wifi    key=wifiId reply=.wifiId",
            "holderWifi/delete               DELETE    wifi    key=wifiId reply=list",
            "holderSchedule/volume/list      LIST      volume  key=holderId",
            "holderSchedule/volume/add       ADD       volume  key=holderId",
            "holderSchedule/volume/update    UPDATE    volume  key=id",
            "holderSchedule/volume/status    UPDATE    volume  key=id",
            "holderSchedule/volume/delete    DELETE    volume  key=id",
            "holderSchedule/getClassTime     GET       classTime key=holderId",
            "holderSchedule/setClassTime     PUT       classTime key=holderId",
            "holderSchedule/getConcernTime   GET       careTime key=holderId",
            "holderSchedule/setConcernTime   PUT       careTime key=holderId",
            "holderSchedule/getSedentaryTime GET       sitLong key=holderId",
            "holderSchedule/setSedentaryTime PUT       sitLong key=holderId",
            "holderTumble/getTumble          GET       fall    key=holderId",
            "holderTumble/setTumble          PUT       fall    key=holderId",
            "sosPhone/getSosPhone            GET       sos     key=holderId",
            "sosPhone/setSosPhone            PUT       sos     key=holderId",
            // readings the watch reports
            "heartRate/getHeartRate          DAY       heartRate day=testDate>testDate list=heartRateList vals=heartRate",
            "bloodOxygen/getBloodOxygen      DAY       bloodOxygen day=testDate>reportDate list=bloodOxygenList vals=bloodOxygen",
            "bloodPressure/getBloodPressure  DAY       bloodPressure day=reportDate>reportDate list=bloodPressureList vals=lowPressure,highPressure",
            "sport/updateGoal                PUT       sportGoal key=holderId",
            "sport/step/count                DAY       step    day=fromDate>date list=steps vals=stepValue,distance,calory with=sportGoal:planValue",
            // album and shared pictures
            "holderAlbum/set/list            ALBUM     picture",
            "holderAlbum/day/list            DAYMORE   picture",
            "holderAlbum/day/upvote          ADD       upvote  key=memberId,holderId,day once=40602",
            "holderAlbum/delete              DELETE    picture key=fileIds>fileId",
            "holderAlbum/shareToPaipai       SHARE",
            "paipai/space/list               SPACE",
            "paipai/space/top                SPACETOP",
            "paipai/view                     ADD       paipaiView",
            "paipai/zan                      ADD       paipaiZan key=memberId,paipaiId,fileId once=40602",
            "paipai/delete                   UNSHARE",
    };

    /** One parsed line: a path row or a collection. */
    static final class Row {
        final String name, op, coll;
        final Map<String, String> opt = new HashMap<>();
        JsonObject defaults = new JsonObject();

        Row(String name, String op, String coll) {
            this.name = name;
            this.op = op;
            this.coll = coll;
        }

        String opt(String name) {
            return opt.get(name);
        }

        /** The items of a list option, empty when the option is absent. */
        List<String> list(String name) {
            List<String> items = new ArrayList<>();
            String v = opt.get(name);
            if (v != null) {
                for (String s : v.split(",")) {
                    if (!s.isEmpty()) items.add(s);
                }
            }
            return items;
        }

        /** Pairs "a>b" (or "a:b") of a list option as a map a to b; a lone "a" maps to itself. */
        Map<String, String> pairs(String name, String sep) {
            Map<String, String> m = new LinkedHashMap<>();
            for (String s : list(name)) {
                int i = s.indexOf(sep);
                m.put(i < 0 ? s : s.substring(0, i), i < 0 ? s : s.substring(i + 1));
            }
            return m;
        }
    }

    static final Map<String, Row> PATH_ROWS = parse(PATHS, true);
    static final Map<String, Row> COLLECTION_ROWS = parse(COLLECTIONS, false);

    private static Map<String, Row> parse(String[] lines, boolean paths) {
        Map<String, Row> rows = new HashMap<>();
        for (String line : lines) {
            int brace = paths ? -1 : line.indexOf('{');
            String[] t = (brace < 0 ? line : line.substring(0, brace)).trim().split("\\s+");
            Row row = paths ? new Row(t[0], t[1], t.length > 2 ? t[2] : "-") : new Row(t[0], "", t[0]);
            for (int i = paths ? 3 : 1; i < t.length; i++) {
                int eq = t[i].indexOf('=');
                row.opt.put(eq < 0 ? t[i] : t[i].substring(0, eq), eq < 0 ? "" : t[i].substring(eq + 1));
            }
            if (brace >= 0) row.defaults = JsonParser.parseString(line.substring(brace)).getAsJsonObject();
            rows.put(row.name, row);
        }
        return rows;
    }

    /** The collection's line, or an empty one for a collection the table doesn't name. */
    static Row collection(String name) {
        Row row = COLLECTION_ROWS.get(name);
        return row != null ? row : new Row(name, "", name);
    }

    private Table() {
    }
}
