/*
 * Static Android helpers for dialing, unit conversion, intent checks, picture paths and the top
 * activity; each works on the context passed in and keeps no state.
 */
package com.vellebex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public class Utility {

    /**
     * Opens the dialer with the number filled in.
     */
    public static void makeCall(Context context, String phone) {
        // ACTION_DIAL only shows the dialer, so no call permission is needed; a null phone gives
        // "tel:null".
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dpToPxInt(context, dp);
    }

    /**
     * Whether some activity can handle the intent.
     */
    public static boolean isIntentSafe(Context context, Intent intent) {
        // Call before startActivity on an implicit intent, which throws ActivityNotFoundException
        // when nothing can handle it.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * The file path of a picture Uri: the media store's data column, else the Uri's own path.
     */
    public static String getPicPathFromUri(Uri uri, Activity activity) {
        String path = null;
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The projection has one column, so index 0 is the data column; try-with-resources
                // closes the cursor.
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // A query that throws counts as no result, so the Uri path is used below.
            path = null;
        }
        return path != null ? path : uri.getPath();
    }

    /**
     * The class name of the activity on top of this app's task, or "" when there is none.
     */
    public static String getRunningActivityName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most the most recent task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }
}
