/*
 * Thin helpers built on BaseApi's token-carrying parameters. downloadFile saves a URL to a local
 * path and reports the File through a BaseApi.Callback as DOWNLOAD_FILE. uploadFileAsync posts a
 * chat file as multipart and reports the raw answer text as SEND_CHAT_FILE.
 */
package com.vellebex.watch.http;

import com.orhanobut.hawk.Hawk;
import com.vellebex.watch.base.App;

import java.io.File;

import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads files to the app's folder and uploads chat files to the chat file server.
 */
public class FileApi extends BaseApi {

    /**
     * Downloads a file of the file server, such as a recording, into the record folder under its
     * id; the id is the tag.
     */
    public static org.xutils.common.Callback.Cancelable downloadFile(Callback callback, String path, String recordId) {
        // For recordId "42" the file is saved at App.getAppSDDir() + "/record/42", the URL is the
        // DOWNLOAD_FILE address with path appended, and "42" is passed as the tag.
        return downloadFile(callback, ApiEnum.DOWNLOAD_FILE.getUrl() + path,
                App.getAppSDDir() + "/record/" + recordId, recordId);
    }

    /**
     * Saves url to localPath; onSuccess gets the File as DOWNLOAD_FILE with the tag.
     */
    public static org.xutils.common.Callback.Cancelable downloadFile(final Callback callback, String url, String localPath, final Object tag) {
        // Creates any missing parent folders first; localPath must have a parent, because
        // getParentFile() is dereferenced.
        new File(localPath).getParentFile().mkdirs();
        // Carries the Bearer header like the other requests.
        RequestParams params = createRequestParams();
        params.setUri(url);
        params.setSaveFilePath(localPath);
        return x.http().get(params, new org.xutils.common.Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                // requestApi is DOWNLOAD_FILE whatever the URL, so receivers tell downloads apart
                // by their tag.
                callback.onSuccess(result, ApiEnum.DOWNLOAD_FILE, tag);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                callback.onFailure(ex, ApiEnum.DOWNLOAD_FILE, tag);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Uploads the file at path to the chat file server with the upload token kept in Hawk
     * ("uptoken"). onSuccess gets the answer text, JSON whose "file" is the file's address; an
     * HTTP error's message starts with its status code, so 401 tells of an expired token.
     */
    public static void uploadFileAsync(final Callback callback, String path, String key) {
        // Starts from the token-carrying parameters, then sets the address of the chat file
        // server.
        RequestParams params = createRequestParams();
        params.setUri(ApiEnum.SEND_CHAT_FILE.getUrl());
        params.setMethod(HttpMethod.POST);
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path));
        params.addBodyParameter("key", key);
        // When no upload token is stored, an empty upToken is sent.
        params.addBodyParameter("upToken", Hawk.get("uptoken", ""));
        x.http().post(params, new StringCallback(callback, ApiEnum.SEND_CHAT_FILE) {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (ex instanceof HttpException) {
                    HttpException httpException = (HttpException) ex;
                    // An HTTP 401 with the message "Unauthorized" reaches the callback as "401
                    // Unauthorized", so callers can test the leading code.
                    httpException.setMessage(httpException.getCode() + " " + httpException.getMessage());
                }
                // Forwards to callback.onFailure with SEND_CHAT_FILE and a null tag.
                super.onError(ex, isOnCallback);
            }
        });
    }
}
