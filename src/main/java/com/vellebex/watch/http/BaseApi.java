/*
 * Central HTTP layer. init reads the server address, the token and the device values into static
 * fields; createRequestParams turns an ApiEnum entry and a value map into xUtils parameters with
 * the Bearer header; doRequest sends them and parses the answer text with Gson into the entry's
 * ReturnBean type. Callers get results through Callback: SampleCallback reduces both outcomes to a
 * single onApiResult call, and StringCallback passes raw text on for services that answer outside
 * the envelope. init must run before any request, because only init reads the token and the hosts.
 */
package com.vellebex.watch.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watchfamily.R;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Sends the ApiEnum requests with xUtils and parses each answer with the entry's TypeToken into a
 * ReturnBean; the answer or the failure reaches the caller's Callback on the main thread.
 */
public class BaseApi {

    /**
     * Server address, ending in "/": the system property "watch.server", else the string
     * server_url.
     */
    public static String realApiHost;
    /**
     * File server address: the fileUrl given at login, else the server address plus "file/".
     */
    public static String realFileHost;
    /**
     * App version name, the device's language (country code, such as "CN") and time zone id, sent
     * at login.
     */
    public static String version;
    public static String lang;
    public static String timezone;
    /**
     * OAuth access token of the logged-in account, sent with every request.
     */
    private static String accessToken;

    /**
     * One Gson instance, reused to parse every answer.
     */
    private static final Gson GSON = new Gson();

    /**
     * Outcome of a request: onSuccess gets the parsed ReturnBean, or null when the answer could not
     * be parsed; onFailure gets the network or HTTP error.
     */
    public interface Callback {
        void onFailure(Throwable ex, ApiEnum requestApi, Object tag);

        /**
         * result is a ReturnBean or null from doRequest, a String from StringCallback and a File
         * from FileApi.downloadFile, so the receiver chooses the cast by requestApi.
         */
        void onSuccess(Object result, ApiEnum requestApi, Object tag);
    }

    /**
     * A callback that is also told when the request starts and how far it has got.
     */
    public interface AdvancedCallback extends Callback {
        void onLoading(long total, long current, ApiEnum requestApi, Object tag);

        void onStart(ApiEnum requestApi, Object tag);
    }

    /**
     * Funnels both outcomes into onApiResult the way the base activities do: success is true only
     * for a result that isSuccessResult accepts.
     */
    public abstract static class SampleCallback implements Callback {

        @Override
        public void onFailure(Throwable ex, ApiEnum requestApi, Object tag) {
            // The throwable is not passed on: every failure shows the same generic network text,
            // with a null bean.
            onApiResult(false, App.getInstance().getString(R.string.unknown_network_error), requestApi, null, tag);
        }

        @Override
        public void onSuccess(Object result, ApiEnum requestApi, Object tag) {
            // doRequest passes null when Gson threw, for example on a body that is not JSON.
            if (result == null) {
                onApiResult(false, "Json Error", requestApi, null, tag);
            } else {
                ReturnBean<?> returnBean = (ReturnBean<?>) result;
                // The server's message is passed on for both outcomes, so a failure code still
                // comes with its text to show.
                onApiResult(isSuccessResult(result), returnBean.getMessage(), requestApi, returnBean, tag);
            }
        }

        public abstract void onApiResult(boolean success, String reason, ApiEnum requestApi, ReturnBean<?> returnBean, Object tag);
    }

    /**
     * Hands the raw answer text to onSuccess, for services that do not answer with a ReturnBean.
     */
    public static class StringCallback implements org.xutils.common.Callback.CommonCallback<String> {

        private final Callback callback;
        private final ApiEnum api;

        public StringCallback(Callback callback, ApiEnum api) {
            this.callback = callback;
            this.api = api;
        }

        @Override
        public void onSuccess(String result) {
            // The tag is always null on this path.
            callback.onSuccess(result, api, null);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            callback.onFailure(ex, api, null);
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

    /**
     * Reads the server address, the access token and file host that login stored, and the device
     * values sent at login.
     */
    public static void init(Context context) {
        // A non-empty system property overrides the built-in server address.
        String base = System.getProperty("watch.server");
        if (TextUtils.isEmpty(base)) {
            base = context.getString(R.string.server_url);
        }
        // Adds a trailing slash when it is missing, so relative paths such as "file/" join onto
        // the host correctly.
        realApiHost = base.endsWith("/") ? base : base + "/";
        String fileUrl = Hawk.get("fileUrl", null);
        // When no fileUrl is stored, or it is empty, the api host with "file/" appended is used.
        realFileHost = TextUtils.isEmpty(fileUrl) ? realApiHost + "file/" : fileUrl;
        // Only init sets the token, so a token saved to Hawk later takes effect only after init
        // runs again.
        accessToken = Hawk.get("access_token", null);
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On failure, version keeps its previous value, which is null before the first
            // successful init.
            LogUtil.e("version", e);
        }
        // Country code of the default locale; it is an empty string when the locale has no
        // country.
        lang = Locale.getDefault().getCountry();
        timezone = TimeZone.getDefault().getID();
    }

    public static boolean isSuccessResult(Object result) {
        // Anything that is not a ReturnBean, such as null, a String or a File, counts as a
        // failure, and so does a null code.
        return result instanceof ReturnBean && "1".equals(((ReturnBean<?>) result).getCode());
    }

    /**
     * Request parameters that carry the access token.
     */
    public static RequestParams createRequestParams() {
        RequestParams params = new RequestParams();
        // Without a token, the request goes out with no Authorization header.
        if (!TextUtils.isEmpty(accessToken)) {
            params.addHeader("Authorization", "Bearer " + accessToken);
        }
        return params;
    }

    /**
     * Builds the request of the entry: its method and address, the values as parameters, sent as
     * multipart when one of them is a File.
     */
    private static RequestParams createRequestParams(ApiEnum api, Map<String, Object> values) {
        RequestParams params = createRequestParams();
        params.setUri(api.getUrl());
        params.setMethod(api.getMethod());
        if (values != null) {
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                // A single File value switches the whole request to multipart, and the flag is
                // never turned back off, so the order of the entries does not matter.
                if (entry.getValue() instanceof File) {
                    params.setMultipart(true);
                }
                params.addParameter(entry.getKey(), entry.getValue());
            }
        }
        return params;
    }

    public static org.xutils.common.Callback.Cancelable doRequest(ApiEnum api, Map<String, Object> values, Callback callback) {
        // The same request with a null tag.
        return doRequest(api, values, callback, null);
    }

    public static org.xutils.common.Callback.Cancelable doRequest(final ApiEnum api, Map<String, Object> values,
                                                                  final Callback callback, final Object tag) {
        // The returned Cancelable can stop the request; after a cancel no Callback method runs,
        // because onCancelled is empty.
        return x.http().request(api.getMethod(), createRequestParams(api, values), new org.xutils.common.Callback.ProgressCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ReturnBean<?> returnBean = null;
                try {
                    // The entry's TypeToken fixes the payload type, so the entry and the bean
                    // classes must match the server's JSON.
                    returnBean = GSON.fromJson(result, api.getTypeToken().getType());
                } catch (Exception e) {
                    // The raw answer is logged with the entry name, and returnBean stays null.
                    LogUtil.e(api + " " + result, e);
                }
                // onSuccess runs even when the answer could not be parsed; a null result means a
                // JSON problem, not a network one.
                callback.onSuccess(returnBean, api, tag);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.e(api.toString(), ex);
                // Both network errors and HTTP status errors end up here.
                callback.onFailure(ex, api, tag);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                // Only AdvancedCallback receivers hear about the start and the progress; plain
                // callbacks skip these events.
                if (callback instanceof AdvancedCallback) {
                    ((AdvancedCallback) callback).onStart(api, tag);
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (callback instanceof AdvancedCallback) {
                    ((AdvancedCallback) callback).onLoading(total, current, api, tag);
                }
            }
        });
    }

    /**
     * Fetches the entry's answer as a file, which the xUtils callback receives.
     */
    @SuppressWarnings("unchecked")
    public static void doFileRequest(ApiEnum api, Map<String, Object> values,
                                     org.xutils.common.Callback.CommonCallback callback, Object tag) {
        RequestParams params = createRequestParams(api, values);
        // The file is saved in the cache folder under the entry name followed by the current
        // milliseconds, so repeated downloads of one entry get separate files.
        params.setSaveFilePath(new File(App.getInstance().getCacheDir(), api.name() + System.currentTimeMillis()).getAbsolutePath());
        // The callback gets the saved file directly, without any ReturnBean parsing; its raw type
        // is why unchecked warnings are suppressed.
        x.http().request(api.getMethod(), params, callback);
    }
}
