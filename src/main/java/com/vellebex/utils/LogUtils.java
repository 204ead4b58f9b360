/*
 * Writes a network-log string into a new timestamped .log file inside the given directory,
 * creating the directory first if it is missing. The write happens only when external storage is
 * mounted and WRITE_EXTERNAL_STORAGE is granted for the app's context; otherwise it silently does
 * nothing, and I/O errors are only printed.
 */
package com.vellebex.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.vellebex.watch.base.App;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.xutils.common.util.LogUtil;

public class LogUtils {
    public static void saveNetLogFile(File destFile,String netLog){
        if (!destFile.exists()) {
            destFile.mkdirs();
        } else {
            Log.e("file", "应用文件夹已创建" + destFile.getAbsolutePath());
            destFile.list();
        }
        // The millisecond timestamp gives separate calls separate files unless two calls fall in
        // the same millisecond.
        String fileName = "sampleNetLog"+System.currentTimeMillis() + ".log";
        File saveFile = new File(destFile + File.separator + fileName);
        // This check runs after mkdirs, so the directory can be created even when no file is then
        // written.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)&& ContextCompat.checkSelfPermission(App.getInstance(),WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            try {
                FileWriter fw = null;
                if (saveFile.exists()) {
                    fw = new FileWriter(saveFile, true);// 文件已经存在时，继续写入
                } else {
                    fw = new FileWriter(saveFile, false);// 文件不存在时，生成新文件
                }

                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(netLog);
                bw.close();
                fw.close();
                bw.close();
                LogUtil.e("写入网络日志"+saveFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
