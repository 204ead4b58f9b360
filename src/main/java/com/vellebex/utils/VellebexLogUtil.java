/*
 * Writes plain-text diagnostic logs into per-category subfolders of the app's external appLog
 * directory, deletes old log files, and packs the directory into a zip. Each writer finds the
 * newest file in its folder by the millisecond timestamp in names of the form prefix_millis.log.
 * It appends to that file while it is young enough; otherwise it starts a new file that opens with
 * an app, device and user header. The singleton constructor must run first, because it sets the
 * shared directory path and the thread pool and removes stale logs. Video logging and the full
 * wipe run on the pool, while the other writers run on the caller's thread.
 */
package com.vellebex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import com.vellebex.watch.base.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class VellebexLogUtil {


    /**
     * Computed in int arithmetic as 7 × 86,400,000 = 604,800,000, which is within int range before
     * it is widened to long; this is the retention used for any pruned type not given a shorter
     * span.
     */
    public final static long ONE_WEEK = 7 * 24 * 60 * 60 *  1000;
    public final static long TEN_MINUTE = 10 * 60 *  1000;
    /**
     * 86,400,000 ms. The daily writers use it as the age at which a new file starts, and
     * deleteOutTimeLog uses it as its shortest retention.
     */
    public final static long ONE_DAY = 24 * 60 *  60 * 1000;
    /**
     * Type name passed to getExternalFilesDir to obtain the root that holds every log subfolder.
     */
    public static final String APP_LOG_DIR = "appLog";
    /**
     * Listing filters keep only names ending in this suffix, and timestamp parsing strips it so
     * that only digits remain after the underscore.
     */
    private static final String FILE_SUFFIX = ".log";
    /**
     * Absolute path of the appLog directory. It is static but assigned only in the constructor, so
     * it is set once getInstance has run.
     */
    private static String VIDEO_LOG_DIR ;
    /**
     * Subfolder names under appLog. getType maps LOGTYPE values to these names, and
     * deleteOutTimeLog matches folders against the same strings.
     */
    public static final String SUB_DIR_MQTT ="mqttLog";
    public static final String SUB_DIR_NET ="netLog";
    public static final String SUB_DIR_THIRD_LOGIN ="thirdLogin";

    /**
     * The same literal is hard-coded in writeVideoLoginLog; getType has no case that returns it.
     */
    public static final String SUB_DIR_VIDEO_LOGIN ="videoLogin";
    /**
     * The same folder name is built literally in writeVideoLog and checked by zipVideoLog.
     */
    public static final String SUB_DIR_VIDEO_RECORD ="videoRecord";

    public static final String SUB_DIR_LOG_PAGE ="page";//页面操作日志 时间最近一天
    public static final String SUB_DIR_LOG_LOCATE ="locate";//定位操作日志
    public static final String SUB_DIR_SOURCE_NET ="sourceNetLog";//网络原始日志
    public static final String SUB_DIR_LOG_CHAT ="chat";//聊天操作日志


    /**
     * Weak reference to the application instance. The constructor, zipVideoLog, deleteLog and
     * deleteOutTimeLog read it through get().
     */
    WeakReference<Context> mContext;
    /**
     * Shared pool used by writeVideoLog and deleteLog; it is created by the constructor, so those
     * calls depend on getInstance having run.
     */
    static ThreadPoolExecutor executorService;
    /**
     * Lazily created single instance, handed out by getInstance.
     */
    private static VellebexLogUtil mInstance;

    private VellebexLogUtil(){
        mContext = new WeakReference<>(App.getInstance());
        // Resolves the appLog directory once; every writer later builds its paths from this
        // string.
        VIDEO_LOG_DIR = mContext.get().getExternalFilesDir(APP_LOG_DIR).getPath();
        // Fixed pool with twice the core count, for example 8 threads on 4 cores. The cast holds
        // because Executors.newFixedThreadPool returns a ThreadPoolExecutor, which exposes the
        // keep-alive settings that follow.
        executorService = (ThreadPoolExecutor) Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        executorService.setKeepAliveTime(20L, TimeUnit.SECONDS);
        // Lets even core threads exit after 20 seconds idle, so the pool keeps no threads between
        // bursts of video logging or deletion.
        executorService.allowCoreThreadTimeOut(true);
        // Pruning happens when the singleton is first built, so stale files go once per process
        // before the first write through this instance.
        deleteCacheLog();
    }

    /**
     * Checks null, then checks again inside the class lock, so concurrent first callers build only
     * one instance, and later calls skip the lock.
     */
    public static VellebexLogUtil getInstance(){
        if(mInstance == null){
            synchronized (VellebexLogUtil.class){
                if(mInstance == null){
                    mInstance = new VellebexLogUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Prunes the five listed types using the spans chosen in deleteOutTimeLog: page and net after
     * one day, and locate, chat and MQTT after three days. The sourceNetLog, thirdLogin and video
     * folders are not touched by this call.
     */
    public void deleteCacheLog(){
        deleteOutTimeLog(new VellebexLogUtil.LOGTYPE[]{
                VellebexLogUtil.LOGTYPE.LOG_MQTT,VellebexLogUtil.LOGTYPE.LOG_NET,
                LOGTYPE.LOG_LOCATE,LOGTYPE.LOG_PAGE,LOGTYPE.LOG_CHAT
        });
    }

    /**
     * Selects the subfolder for writeLog and deleteOutTimeLog through getType. LOG_VIDEO,
     * LOG_VIDEO_LOGIN and LOG_OTHER all map to the "other" folder.
     */
    public enum LOGTYPE{

        LOG_MQTT,
        LOG_VIDEO,
        LOG_NET,
        LOG_SOURCE_NET,
        LOG_THIRD_LOGIN,
        LOG_VIDEO_LOGIN,
        LOG_OTHER,
        LOG_LOCATE,
        LOG_PAGE,
        LOG_CHAT
    }

    /**
     * Appends one timestamped line to the current file of the type's folder, synchronously on the
     * caller's thread. A file is reused while its name timestamp is at most one day old; otherwise
     * a new file named type_now.log starts with a header. Failures to open or write are printed,
     * and the message is dropped.
     */
    public void writeLog(String logMsg, LOGTYPE logtype, String uuid){

        //动态创建文件夹
        String type = getType(logtype);

        // Captured once, so the age check and the header time agree; the file name and the entry
        // line read the clock again.
        long currentTime = System.currentTimeMillis();
        File parentFile = new File(VIDEO_LOG_DIR);

        if(!parentFile.exists()){
            // mkdirs creates appLog together with any missing parents.
            parentFile.mkdirs();
        }

        // Example: a net message at 5000 ms gives netLog_5000.log. The part after the first
        // underscore must be all digits so that newest and the age check can parse it.
        String fileName = type+"_"+System.currentTimeMillis()+FILE_SUFFIX;
        File subDir = new File(parentFile.getPath()+File.separator+type);
        if(!subDir.exists()){
            // mkdir is enough here because the parent directory was ensured just above.
            subDir.mkdir();
        }

        // Only .log files count, so other files placed in the folder never affect rotation.
        File[] fileChildren = subDir.listFiles(pathname -> pathname.getName().endsWith(FILE_SUFFIX));
        File file ;
        boolean addDiver = false;
        boolean isWriteAppInfor = false;
        // An empty folder always starts a new file with a header.
        if (fileChildren.length == 0) {
            file = new File(subDir.getPath(), fileName);
            addDiver = true;
            isWriteAppInfor= true;
        } else {
            //获取最新创建的
            File newestFile = newest(fileChildren);
            // Worked example: newest file netLog_1000.log and now 86,401,001 give a gap of
            // 86,400,001, just over ONE_DAY, so a new file starts; with a gap of exactly
            // 86,400,000 the old file is still reused.
            long l = Long.parseLong(newestFile.getName().split("_")[1].replace(FILE_SUFFIX,""));
            if (currentTime - l > VellebexLogUtil.ONE_DAY) {
                file = new File(subDir.getPath(), fileName);
                addDiver = true;
                isWriteAppInfor= true;
            }else {
                file = newestFile;

            }

        }
        FileWriter fileWriter = null;

        // A new file is opened in overwrite mode and a reused file in append mode, so earlier
        // entries of the current file are kept.
        if(addDiver){
            try {
                fileWriter = new FileWriter(file, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {

            try {
                fileWriter = new FileWriter(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If the writer could not be opened, the method returns without writing, and the message
        // is lost.
        if (fileWriter == null) {
            return;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

        //在新文件夹中填写写入app其他信息
        if(isWriteAppInfor){ //只有新建文件才走
            String appMessage = getAppMessage();
            String currentTime1 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", currentTime).toString();
            try {
                bufferedWriter.write("===============================采集时间==========================\n");
                bufferedWriter.write("时间："+currentTime1+"\n");
                bufferedWriter.write( appMessage+"\n");
                bufferedWriter.write( "===============================用户信息==========================\n");
                bufferedWriter.write( "当前用户uuid:"+(uuid!=null?uuid+"\n":""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            try {
                // Each entry has the form yyyy-MM-dd HH:mm:ss, then a comma, then the message.
                bufferedWriter.write(DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()).toString()+","+logMsg+"\n");

            } catch (IOException e) {
                e.printStackTrace();
            }

        } finally {
            try {

                // Closing the buffered writer flushes pending text and closes the FileWriter
                // beneath it. This runs even when the entry write failed, so the file handle is
                // released.
                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a LOGTYPE to its subfolder name, defaulting to "other" for any type without a case,
     * including null.
     */
    private String getType(LOGTYPE logtype){
        String type = "other";
        if(logtype == LOGTYPE.LOG_MQTT){
            type = SUB_DIR_MQTT;
        }else if(logtype == LOGTYPE.LOG_NET){
            type = SUB_DIR_NET;
        }else if(logtype == LOGTYPE.LOG_THIRD_LOGIN){
            type = SUB_DIR_THIRD_LOGIN;
        }else if(logtype == LOGTYPE.LOG_SOURCE_NET){
            type = SUB_DIR_SOURCE_NET;
        }else if(logtype == LOGTYPE.LOG_LOCATE){
            type = SUB_DIR_LOG_LOCATE;
        }else if(logtype == LOGTYPE.LOG_PAGE){
            type = SUB_DIR_LOG_PAGE;
        }else if(logtype == LOGTYPE.LOG_CHAT){
            type = SUB_DIR_LOG_CHAT;
        }
        return type;
    }

    /**
     * Returns the file whose name holds the largest timestamp. The caller must pass a non-empty
     * array, and every name must parse in nameTime.
     */
    private static File newest(File[] files) {
        File newestFile = files[0];
        for (File child : files) {
            // A strict comparison means that when timestamps tie, the earlier entry in the listing
            // wins.
            if (nameTime(child) > nameTime(newestFile)) {
                newestFile = child;
            }
        }
        return newestFile;
    }

    /**
     * Example: chat_42.log splits into chat and 42.log and yields 42. A name without an
     * underscore, or with a non-numeric part after it, throws at runtime.
     */
    private static long nameTime(File f) {
        return Long.parseLong(f.getName().split("_")[1].replace(FILE_SUFFIX, ""));
    }

    /**
     * Uses the same rotation and header as writeLog, but always in the mqttLog folder, which is
     * also where writeLog puts LOG_MQTT, so both feed the same daily file. Its entries carry the
     * time label and the year-month-day pattern of the header instead of the dashed format.
     */
    public void writeMqttMessage(String logMsg,LOGTYPE logtype,String uuid){

        //动态创建文件夹

        long currentTime = System.currentTimeMillis();
        File parentFile = new File(VIDEO_LOG_DIR);

        if(!parentFile.exists()){
            parentFile.mkdirs();
        }

        String fileName = "mqttLog_"+System.currentTimeMillis()+FILE_SUFFIX;
        File subDir = new File(parentFile.getPath()+File.separator+"mqttLog");
        if(!subDir.exists()){
            subDir.mkdir();
        }

        File[] fileChildren = subDir.listFiles(pathname -> pathname.getName().endsWith(FILE_SUFFIX));
        File file ;
        boolean addDiver = false;
        boolean isWriteAppInfor = false;
        if (fileChildren.length == 0) {
            file = new File(subDir.getPath(), fileName);
            addDiver = true;
            isWriteAppInfor= true;
        } else {
            //获取最新创建的
            File newestFile = newest(fileChildren);
            long l = Long.parseLong(newestFile.getName().split("_")[1].replace(FILE_SUFFIX,""));
            if (currentTime - l > VellebexLogUtil.ONE_DAY) {
                file = new File(subDir.getPath(), fileName);
                addDiver = true;
                isWriteAppInfor= true;
            }else {
                file = newestFile;

            }

        }
        FileWriter fileWriter = null;

        if(addDiver){
            try {
                fileWriter = new FileWriter(file, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {

            try {
                fileWriter = new FileWriter(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileWriter == null) {
            return;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

        //在新文件夹中填写写入app其他信息
        if(isWriteAppInfor){ //只有新建文件才走
            String appMessage = getAppMessage();
            String currentTime1 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", currentTime).toString();
            try {
                bufferedWriter.write("===============================采集时间==========================\n");
                bufferedWriter.write("时间："+currentTime1+"\n");
                bufferedWriter.write( appMessage+"\n");
                bufferedWriter.write( "===============================用户信息==========================\n");
                bufferedWriter.write( "当前用户uuid:"+(uuid!=null?uuid+"\n":""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            try {
                String currentTime2 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", System.currentTimeMillis()).toString();
                bufferedWriter.write( "时间："+currentTime2+","+logMsg+"\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {

                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }



    /**
     * Same daily scheme in the thirdLogin folder, which is the folder getType gives
     * LOG_THIRD_LOGIN. Entries are the header-style date, a comma and the message, with no label.
     */
    public void writeThirdLoginLog(String logMsg,String uuid){

        //动态创建文件夹

        long currentTime = System.currentTimeMillis();
        File parentFile = new File(VIDEO_LOG_DIR);

        if(!parentFile.exists()){
            parentFile.mkdirs();
        }

        String fileName = "thirdLogin_"+System.currentTimeMillis()+FILE_SUFFIX;
        File subDir = new File(parentFile.getPath()+File.separator+"thirdLogin");
        if(!subDir.exists()){
            subDir.mkdir();
        }

        File[] fileChildren = subDir.listFiles(pathname -> pathname.getName().endsWith(FILE_SUFFIX));
        File file ;
        boolean addDiver = false;
        boolean isWriteAppInfor = false;
        if (fileChildren.length == 0) {
            file = new File(subDir.getPath(), fileName);
            addDiver = true;
            isWriteAppInfor = true;
        } else {
            //获取最新创建的
            File newestFile = newest(fileChildren);
            long l = Long.parseLong(newestFile.getName().split("_")[1].replace(FILE_SUFFIX,""));
            if (currentTime - l > VellebexLogUtil.ONE_DAY) {
                file = new File(subDir.getPath(), fileName);
                addDiver = true;
                isWriteAppInfor= true;
            }else {
                file = newestFile;
            }

        }
        FileWriter fileWriter = null;


        if(addDiver){
            try {
                fileWriter = new FileWriter(file, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {

            try {
                fileWriter = new FileWriter(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileWriter == null) {
            return;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

        //在新文件夹中填写写入app其他信息
        if(isWriteAppInfor){ //只有新建文件才走
            String appMessage = getAppMessage();
            String currentTime1 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", currentTime).toString();
            try {
                bufferedWriter.write("===============================采集时间==========================\n");
                bufferedWriter.write("时间："+currentTime1+"\n");
                bufferedWriter.write( appMessage+"\n");
                bufferedWriter.write( "===============================用户信息==========================\n");
                bufferedWriter.write( "当前用户uuid:"+(uuid!=null?uuid+"\n":""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            try {
                String currentTime2 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", System.currentTimeMillis()).toString();
                bufferedWriter.write( currentTime2+","+logMsg+"\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {

                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Same daily scheme in the videoLogin folder. No LOGTYPE maps there, so in this code only this
     * method writes it and deleteOutTimeLog never prunes it.
     */
    public void writeVideoLoginLog(String logMsg,String uuid){

        //动态创建文件夹

        long currentTime = System.currentTimeMillis();
        File parentFile = new File(VIDEO_LOG_DIR);

        if(!parentFile.exists()){
            parentFile.mkdirs();
        }

        String fileName = "videoLogin_"+System.currentTimeMillis()+FILE_SUFFIX;
        File subDir = new File(parentFile.getPath()+File.separator+"videoLogin");
        if(!subDir.exists()){
            subDir.mkdir();
        }

        File[] fileChildren = subDir.listFiles(pathname -> pathname.getName().endsWith(FILE_SUFFIX));
        File file ;
        boolean addDiver = false;
        boolean isWriteAppInfor = false;
        if (fileChildren.length == 0) {
            file = new File(subDir.getPath(), fileName);
            addDiver = true;
            isWriteAppInfor = true;
        } else {
            //获取最新创建的
            File newestFile = newest(fileChildren);
            long l = Long.parseLong(newestFile.getName().split("_")[1].replace(FILE_SUFFIX,""));
            if (currentTime - l > VellebexLogUtil.ONE_DAY) {
                file = new File(subDir.getPath(), fileName);
                addDiver = true;
                isWriteAppInfor= true;
            }else {
                file = newestFile;

            }

        }
        FileWriter fileWriter = null;


        if(addDiver){
            try {
                fileWriter = new FileWriter(file, false);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {

            try {
                fileWriter = new FileWriter(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (fileWriter == null) {
            return;
        }
        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

        //在新文件夹中填写写入app其他信息
        if(isWriteAppInfor){ //只有新建文件才走
            String appMessage = getAppMessage();
            String currentTime1 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", currentTime).toString();
            try {
                bufferedWriter.write("===============================采集时间==========================\n");
                bufferedWriter.write("时间："+currentTime1+"\n");
                bufferedWriter.write( appMessage+"\n");
                bufferedWriter.write( "===============================用户信息==========================\n");
                bufferedWriter.write( "当前用户uuid:"+(uuid!=null?uuid+"\n":""));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {

            try {
                String currentTime2 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", System.currentTimeMillis()).toString();
                bufferedWriter.write( "时间："+currentTime2+","+logMsg+"\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {

                bufferedWriter.close();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }




    /**
     * Queues the write on the shared pool and returns at once. Logs go to
     * videoRecord/<holderImei>, one folder per device, and rotate hourly instead of daily; the
     * header adds the device number.
     */
    public void writeVideoLog(String logMsg,String currentAccount,final String holderImei){

        executorService.execute(new Runnable() {
            @Override
            public void run() {

                long currentTime = System.currentTimeMillis();
                File parentFile = new File(VIDEO_LOG_DIR);

                if(!parentFile.exists()){
                    parentFile.mkdirs();
                }

                // The video prefix differs from the folder name, but nameTime still reads the
                // digits after the first underscore.
                String fileName = "video_"+System.currentTimeMillis()+FILE_SUFFIX;
                File subDir = new File(parentFile.getPath()+File.separator+"videoRecord"+"/"+holderImei);
                if(!subDir.exists()){
                    // mkdirs is needed because both videoRecord and the device folder may be
                    // missing.
                    subDir.mkdirs();
                }

                File[] fileChildren = subDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(FILE_SUFFIX);
                    }
                });
                File file ;
                boolean addDiver = false;
                boolean isWriteAppInfor = false;
                if (fileChildren.length == 0) {
                    file = new File(subDir.getPath(), fileName);
                    addDiver = true;
                    isWriteAppInfor = true;
                } else {
                    //获取最新创建的
                    File newestFile = newest(fileChildren);
                    long l = Long.parseLong(newestFile.getName().split("_")[1].replace(FILE_SUFFIX,""));
                    // One hour is 3,600,000 ms. With newest file video_0.log, an entry at
                    // 3,600,001 starts a new file, while one at 3,600,000 still appends.
                    if (currentTime - l >  60*60*1000) {
                        file = new File(subDir.getPath(), fileName);
                        addDiver = true;
                        isWriteAppInfor= true;
                    }else {
                        file = newestFile;

                    }

                }
                FileWriter fileWriter = null;
                if(addDiver){
                    try {
                        fileWriter = new FileWriter(file, false);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        fileWriter = new FileWriter(file, true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if (fileWriter == null) {
                    return;
                }
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                //在新文件夹中填写写入app其他信息
                if(isWriteAppInfor){ //只有新建文件才走
                    String appMessage = getAppMessage();
                    String currentTime1 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", currentTime).toString();
                    try {
                        bufferedWriter.write("===============================采集时间==========================\n");
                        bufferedWriter.write("时间："+currentTime1+"\n");
                        bufferedWriter.write( appMessage+"\n");
                        bufferedWriter.write( "===============================用户信息==========================\n");
                        bufferedWriter.write( "设备号："+holderImei+"\n");
                        bufferedWriter.write( "当前用户uuid:"+(currentAccount!=null?currentAccount+"\n":""));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                try {

                    try {
                        String currentTime2 = DateFormat.format("yyyy年MM月dd日 HH:mm:ss", System.currentTimeMillis()).toString();
                        bufferedWriter.write( "时间："+currentTime2+","+logMsg+"\n");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } finally {
                    try {

                        bufferedWriter.close();
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Builds the header's app and device block from the package info of the app instance; if the
     * package lookup fails, the block is an empty string. The last line has no trailing newline
     * because callers append one.
     */
    private String getAppMessage(){
        StringBuilder stringBuilder = new StringBuilder();
        WeakReference<Context> weakReference = new WeakReference<>(App.getInstance());
        PackageInfo packageInfo = null;
        try {
            packageInfo = weakReference.get().getPackageManager().getPackageInfo(weakReference.get().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo!=null){
            stringBuilder.append("======================版本信息=========================\n");
            stringBuilder.append(String.format("packageName:%s\n",packageInfo.packageName));
            stringBuilder.append(String.format("版本号:%s\n",packageInfo.versionName));
            stringBuilder.append(String.format("版本码:%d\n",packageInfo.versionCode));
            stringBuilder.append(String.format("手机系统版本:%s\n", Build.VERSION.RELEASE));
            stringBuilder.append(String.format("手机厂商:%s\n", Build.BRAND));
            stringBuilder.append(String.format("手机型号:%s\n", Build.MODEL));
            stringBuilder.append(String.format("网络:%s\n",NetworkUtil.getAPNType(App.getInstance())));
            // SUPPORTED_ABIS exists from API 21; older releases fall back to the single CPU_ABI
            // field.
            stringBuilder.append("CPU:"+ (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Arrays.toString(Build.SUPPORTED_ABIS) : Build.CPU_ABI));
        }

        return stringBuilder.toString();
    }

    /**
     * 压缩log日志
     */
    public File zipVideoLog(boolean includeNet){
        // Gathers extra logs into appLog and zips the whole directory, returning the archive or
        // null. The app's log files directory is copied into appLog/jLog, and a crash folder at
        // the external storage root into appLog/crash, before the check, so those copies end up in
        // the archive.
        File parentFile = new File(VIDEO_LOG_DIR);
        if (parentFile.exists()){
            File zipFile ;
            try {
                File info = mContext.get().getExternalFilesDir("log");
                if(info.exists()){
                    File jLog = new File(VIDEO_LOG_DIR+ File.separator+"jLog");
                    if(!jLog.exists()){
                        jLog.mkdir();
                    }
                    FileUtils.copy(info.getPath(),jLog.getPath());
                }


                File crash = new File(Environment.getExternalStorageDirectory()+File.separator+"crash");
                // Copies only when the crash folder exists and has at least one entry.
                if(crash.exists()&&crash.listFiles().length!=0){
                    File crashDir = new File(VIDEO_LOG_DIR+File.separator+"crash");
                    if(!crashDir.exists()){
                        crashDir.mkdir();
                    }
                    FileUtils.copy(crash.getPath(),crashDir.getPath());
                }
                File netDir = new File(VIDEO_LOG_DIR+File.separator+"netLog");
                File videoRecord = new File(VIDEO_LOG_DIR+File.separator+"videoRecord");
                // Both branches make the same zip call, so includeNet only widens the condition
                // for making a zip. When it is false, netLog files alone do not trigger a zip, but
                // they are still inside the directory that gets zipped.
                if(includeNet){
                    if((videoRecord.exists()&&videoRecord.listFiles().length!=0)
                            ||(crash.exists()&&crash.listFiles().length!=0)
                            ||(netDir.exists()&&netDir.listFiles().length!=0)

                            ){
                        zipFile = ZipUtil.zip(parentFile.getAbsolutePath(), parentFile.getAbsolutePath());
                    }else {
                        zipFile = null;
                    }
                }else {
                    if((videoRecord.exists()&&videoRecord.listFiles().length!=0)
                            ||(crash.exists()&&crash.listFiles().length!=0)
                            ){
                        zipFile = ZipUtil.zip(parentFile.getAbsolutePath(), parentFile.getAbsolutePath());
                    }else {
                        zipFile = null;
                    }
                }


                return zipFile;
            } catch (IOException e) {
                // Any copy or zip failure yields null, the same result as having nothing to send.
                e.printStackTrace();
                return null;
            }
        }

        // Without an appLog directory there is nothing to pack, so the result is null.
        return null;
    }

    /**
     * Queues a full wipe on the shared pool: the appLog contents, .zip files in the external files
     * directory fetched below, and everything under a swatch5 folder at the external storage root.
     */
    public void deleteLog(){
        executorService.execute(new Runnable() {
            @Override
            public void run() {

                FileUtils.delAllFile(VIDEO_LOG_DIR);//删除子文件夹
                File externalFilesDir = mContext.get().getExternalFilesDir("");

                File[] zips = externalFilesDir.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(".zip");
                    }
                });

                for (int i=0;i<zips.length;i++){
                    zips[i].delete();
                }

                // Walks what remains in appLog: directories go to FileUtils.deleteDir and plain
                // files to FileUtils.delAllFile.
                File file = new File(VIDEO_LOG_DIR);
                if(file.exists()){
                    File[] listFiles = file.listFiles();
                    for (int i=0;i<listFiles.length;i++){
                        if(listFiles[i].isDirectory()){
                            FileUtils.deleteDir(listFiles[i].getPath());
                        }else {
                            FileUtils.delAllFile(listFiles[i].getPath());
                        }
                    }
                }
                // Each child of swatch5 is passed to delete after any directory contents are
                // handled, and the folder path is then handed to delAllFile.
                File parent = new File(Environment.getExternalStorageDirectory()+File.separator+"swatch5");
                if(parent.exists()){
                    File[] children = parent.listFiles();
                    for (int i = 0;i<children.length;i++){
                        if(children[i].isDirectory()){
                            FileUtils.deleteDir(children[i].getPath());
                            children[i].delete();
                        }else {
                            children[i].delete();
                        }

                    }
                }
                FileUtils.delAllFile(parent.getPath());
            }
        });

    }


    /**
     * The listed types are the ones pruned. Only their subfolders are
     * scanned. A null or empty list deletes nothing.
     */
    public void deleteOutTimeLog(LOGTYPE... logTypes){

        // A file's age is read from the timestamp in its name, not from file times. Retention is
        // one day for page, net and source-net, three days for locate, chat and MQTT, and one week
        // for any other listed type.
        Log.d("DELETELOG","删除缓存日志================>");

        if(logTypes == null||logTypes.length == 0){//无须删除

        }else {

            // Same path as VIDEO_LOG_DIR, read again from the context.
            File parentFile = new File(mContext.get().getExternalFilesDir(APP_LOG_DIR).getPath());
            if(parentFile.exists()){
                // Only directories are kept, since log files live in per-type subfolders.
                File[] listFiles = parentFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isDirectory();
                    }
                });

                for (int j = 0;j<logTypes.length;j++){

                    long delTime = ONE_WEEK;
                    if(logTypes[j] == LOGTYPE.LOG_PAGE
                            ||logTypes[j] == LOGTYPE.LOG_NET
                            ||logTypes[j] == LOGTYPE.LOG_SOURCE_NET){
                        delTime = ONE_DAY;
                    }else if(logTypes[j] == LOGTYPE.LOG_LOCATE
                            ||logTypes[j] == LOGTYPE.LOG_CHAT
                            ||logTypes[j] == LOGTYPE.LOG_MQTT){
                        delTime = ONE_DAY*3;
                    }


                    for (int i = 0;i<listFiles.length;i++){
                        // Folders are matched by the name from getType, so a type that maps to
                        // "other" prunes the other folder.
                        if(listFiles[i].getName().equals(getType(logTypes[j]))){//找到需要过滤的文件夹

                            Log.d("DELETELOG","启动删除日志================>"+getType(logTypes[j]));
                            File[] filesLog = listFiles[i].listFiles(pathname -> pathname.getName().endsWith(FILE_SUFFIX));

                            for(File f: filesLog){

                                long l = Long.parseLong(f.getName().split("_")[1].replace(FILE_SUFFIX,""));

                                // Example: for chat (259,200,000 ms), chat_1000.log is deleted
                                // once the clock passes 259,201,000; the comparison is strict.
                                if(System.currentTimeMillis()-l>delTime){

                                    f.delete();

                                }
                            }

                        }
                    }
                }


            }
        }



    }
}
