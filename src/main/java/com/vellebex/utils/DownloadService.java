package com.vellebex.utils;

import android.app.IntentService;
import android.content.Intent;

import androidx.core.content.FileProvider;

import com.vellebex.watch.base.App;

import java.io.File;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the new app package given in "downloadUrl" into the app's download folder and then
 * offers to install it.
 */
public class DownloadService extends IntentService {

    /**
     * True while a download runs, so no second update dialog is offered.
     */
    public static boolean APP_UPGRADING = false;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String downloadUrl = intent.getStringExtra("downloadUrl");
        APP_UPGRADING = true;
        try {
            File apk = new File(App.getAppSDDir() + "/download", getPackageName() + ".apk");
            apk.getParentFile().mkdirs();
            RequestParams params = new RequestParams(downloadUrl);
            params.setSaveFilePath(apk.getAbsolutePath());
            apk = x.http().getSync(params, File.class);

            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(FileProvider.getUriForFile(this, "com.vellebex.watchfamily.fileprovider", apk),
                    "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        } catch (Throwable e) {
            LogUtil.e("下载失败:" + downloadUrl, e);
        } finally {
            APP_UPGRADING = false;
        }
    }
}
