/*
 * Downloads a chat voice file from the message's URL into a per-conversation folder, then stores
 * the local path and duration on the message. run() builds the file name and folder and calls
 * loadVoiceFile to stream the bytes. It then hands the message to the handler's thread for a
 * database update through postResult. Finally, removeTask unregisters the task from the manager.
 * removeTask nulls both handler and manager, so postResult has to run first and keeps its own copy
 * of the manager.
 */
package com.vellebex.watch.ui.chat;

import android.os.Handler;
import android.util.Log;

import com.vellebex.watch.bean.ChatMsgDTO;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.xutils.common.util.LogUtil;

public class DownloadTask implements Runnable {
    
    private ChatMsgDTO msgBean;
    private Handler handler;
    private AmrManager manager;
    private String filePath;
    private int length;
    
    public DownloadTask(ChatMsgDTO msgBean, Handler handler, AmrManager manager) {
        this.msgBean = msgBean;
        this.handler = handler;
        this.manager = manager;
    }
    
    /**
     * 下载服务端的语聊文件到本地
     * @param downloadUrl 文件服务器上的语聊文件地址
     * @param localPath 本地保存语聊文件路径
     * @param voiceName 本地保存语聊文件名称
     */
    private String loadVoiceFile(String downloadUrl, String localPath, String voiceName) {
        // If a plain file sits at the folder path, it is deleted so mkdirs can create a directory
        // there. The results of mkdirs are not checked.
        File file = new File(localPath);
        if (!file.exists()) {
            file.mkdirs();
        } else if (file.exists() && file.isFile()) {
            file.delete();
            file.mkdirs();
        }
        File voiceFile = new File(file, voiceName);
        try {
            // If the file cannot be created, the method returns null, which run() treats as a
            // failed download.
            voiceFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("下载语聊文件，创建文件的时候报错：" + e);
            return null;
        }
        // 下载文件
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(downloadUrl);
            URLConnection connection = url.openConnection();
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(voiceFile);
            // Copies in 1 KB chunks until read returns -1 at end of stream. The finally block
            // closes both streams before the path is handed back. Any exception falls through to
            // the final return null.
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            return voiceFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("下载文件","下载语聊文件，创建文件的时候报错：2222 " + e.toString());
        } finally {
            closeSilent(inputStream);
            closeSilent(outputStream);
        }
        return null;
    }
    
    /**
     * A failure while closing is only printed, so it never replaces the download's result.
     */
    private void closeSilent(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // The file name comes from sender, type and time, and the folder from sender and receiver,
        // so each conversation gets its own directory.
        String filename = AmrManager.createFilePath(msgBean.getFrom(),msgBean.getMsgType(),msgBean.getMsgTime());
        String amrFilePath = ChatDbFactory.generateFilePath(msgBean.getFrom(),msgBean.getTo());
        filePath = loadVoiceFile(msgBean.getUrl(), amrFilePath, filename);
        // The path is set even when it is null, so a failed download leaves the message with no
        // path.
        msgBean.setPath(filePath);
        if(filePath != null){
            length = (int)AmrRecorder.getAmrDuration(filePath);
            msgBean.setLength(length);
            // For example, 2300 logs as origin 2300 and ceil 3.0, since ceil(2300 / 1000.0) is 3.
            LogUtil.d("origin length:"+length+"  ceil length" + Math.ceil(length/1000.0));
        }
        // This order is required: removeTask sets handler to null, so calling it first would make
        // handler.post throw.
        postResult();
        removeTask();
    }
    
    /**
     * 更新Message数据库的状态
     */
    private void postResult() {
        // 在清空 manager 之前先取出，供主线程使用
        final AmrManager localManager = manager;
        // The Runnable runs on the handler's thread and updates the database with the same msgBean
        // instance that this task filled in.
        handler.post(new Runnable() {

            @Override
            public void run() {
                LogUtil.d("文件下载完成，更新数据库状态");
                if (localManager != null) {
                    localManager.updateInMessageById(msgBean);
                }
            }
        });
    }
    
    private void removeTask() {
        if (manager != null) {
            // The task is registered under the message URL, so the same URL is the key for
            // removal.
            manager.removeDownloadTask(msgBean.getUrl());
        }
        handler = null;
        manager = null;
    }
    
}
