/*
 * Application subclass that keeps a static instance for global access, initialises xUtils, Hawk,
 * the database and BaseApi at start, and records created activities through its own lifecycle
 * callbacks. The user is cached in a field and written through to Hawk storage; the activity list
 * is what startMain closes and getActivity searches. The call and location flags live only in
 * memory and are lost when the process ends.
 */
package com.vellebex.watch.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.orhanobut.hawk.Hawk;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.constants.Constants;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.ui.friend.AddCapsuleActivity;
import com.vellebex.watch.ui.launch.WelcomeActivity;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xutils.x;

/**
 * The application: sets up xUtils, Hawk, the database and the server address for every entry
 * point, keeps the logged-in user across restarts and knows the running activities.
 */
public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static App instance;

    /**
     * 0 未检查，2 没有新版本，其他 有新版本
     */
    public int appNewVersionFlag;

    private User user;
    private boolean inVideoCall;
    private boolean inVoiceCall;
    private boolean needReqLocation;
    /**
     * Null until initThirdPartSdk runs, either from onCreate or on demand from
     * getGoogleSignInClient.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Copy-on-write, so loops such as the one in startMain read a snapshot while the callbacks add
     * or remove entries.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so the setup calls below, and any code they reach, can use getInstance.
        instance = this;
        x.Ext.init(this);
        Hawk.init(this).build();
        DBHelper.setup();
        BaseApi.init(this);
        // Registering this object makes onActivityCreated and onActivityDestroyed keep the
        // activity list.
        registerActivityLifecycleCallbacks(this);
        // 已同意隐私政策时启动即初始化第三方SDK
        if (Hawk.get(Constants.Extras.KEY_SEE_GUIDE_BOOK, false)) {
            initThirdPartSdk();
        }
    }

    /**
     * Third-party SDKs start only once the user has accepted the privacy policy.
     */
    public void initThirdPartSdk() {
        mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build());
    }

    public GoogleSignInClient getGoogleSignInClient() {
        if (mGoogleSignInClient == null) {
            // Creates the client on the first request when onCreate did not.
            initThirdPartSdk();
        }
        return mGoogleSignInClient;
    }

    /**
     * The logged-in user, or null when logged out.
     */
    public User getUser_2() {
        if (user == null) {
            // After a restart the field is empty, so the user is read back once from Hawk; null
            // when nothing is stored.
            user = Hawk.get(Constants.Extras.KEY_USER_DATA, null);
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
        if (user == null) {
            // Deleting rather than storing null makes getUser_2 return null after a restart too.
            Hawk.delete(Constants.Extras.KEY_USER_DATA);
        } else {
            Hawk.put(Constants.Extras.KEY_USER_DATA, user);
        }
    }

    public void exitToLogin() {
        exitToLogin(false);
    }

    /**
     * Logs out and shows the login form in a new task; expired tells the user the session ended.
     */
    public void exitToLogin(boolean expired) {
        setUser(null);
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtra(Constants.Extras.KEY_LOGOUT, true);
        intent.putExtra("expired", expired);
        // CLEAR_TASK with NEW_TASK finishes every activity of the task, so back cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public void startMain(Context context, boolean refreshDevices) {
        startMain(context, refreshDevices, 0);
    }

    /**
     * Brings the main screen to the front (a running one gets the extras in onNewIntent) and closes
     * the other screens; binderHolderId selects a holder just bound.
     */
    public void startMain(Context context, boolean refreshDevices, long binderHolderId) {
        Intent intent = new Intent(context, MainTabActivity.class);
        intent.putExtra("refresh_devices_flag", refreshDevices);
        intent.putExtra(Constants.Extras.NOW_BINDHOLDER_ID, binderHolderId);
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP with SINGLE_TOP reuses a
        // running main screen instead of making another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        for (Activity activity : activities) {
            if (!(activity instanceof MainTabActivity)) {
                // finish only requests closing; each activity leaves the list later, in
                // onActivityDestroyed.
                activity.finish();
            }
        }
    }

    public void showAddCapsule(Context context) {
        Intent intent = new Intent(context, AddCapsuleActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context needs a new task, or startActivity
            // can throw.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The newest running instance of the class, or null.
     */
    public Activity getActivity(Class<?> cls) {
        // Searched from the end because activities are appended as they are created; the class
        // must match exactly, so subclasses are not found.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public boolean isInVideoCall() {
        return inVideoCall;
    }

    public void setInVideoCall(boolean inVideoCall) {
        this.inVideoCall = inVideoCall;
    }

    public boolean isInVoiceCall() {
        return inVoiceCall;
    }

    public void setNeedReqLocation(boolean needReqLocation) {
        this.needReqLocation = needReqLocation;
    }

    /**
     * App-specific external files folder, for caches, downloads and chat files.
     */
    public static String getAppSDDir() {
        // Needs onCreate to have run, since it reads the static instance.
        return getSdCardPath(instance);
    }

    public static String getSdCardPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // files folder is used instead.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Removing here keeps destroyed activities from being returned or finished again.
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
