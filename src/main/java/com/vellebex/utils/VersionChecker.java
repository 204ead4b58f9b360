/*
 * An AsyncTask that fetches a store details page over HTTP in the background and passes its first
 * trimmed line to TaskListener.onCompletedListener; as with any AsyncTask, each instance runs
 * once.
 */
package com.vellebex.utils;

import android.os.AsyncTask;

import com.vellebex.watch.base.App;
import com.vellebex.watch.http.BaseApi;

import org.xutils.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Looks up the app's latest version name in the store and hands it to the listener on the main
 * thread; null when the lookup fails.
 */
public class VersionChecker extends AsyncTask<Void, Void, String> {

    private final TaskListener mListener;

    public VersionChecker(TaskListener listener) {
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(BaseApi.realApiHost + "store/apps/details?id=" + App.getInstance().getPackageName());
            conn = (HttpURLConnection) url.openConnection();
            // Each timeout is 10 seconds, so a stalled lookup ends within about 20 seconds with an
            // IOException and a null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
                String line = reader.readLine();
                // Only the first line of the body is read; an empty body gives null.
                return line == null ? null : line.trim();
            }
        } catch (IOException e) {
            LogUtil.e("version check failed", e);
            return null;
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns, so disconnect is always called.
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String versionName) {
        // Called on the main thread with the doInBackground result; a null listener drops it.
        if (mListener != null) {
            mListener.onCompletedListener(versionName);
        }
    }

    public interface TaskListener {
        void onCompletedListener(String latestVersionName);
    }
}
