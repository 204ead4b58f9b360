package com.vellebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orhanobut.hawk.Hawk;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.MD5;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.BindInfoDTO;
import com.vellebex.watch.bean.Oauth2LoginDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StandInServer;

/**
 * Each test gets its own stand-in server, and the app is pointed at it through the watch.server
 * setting, as a run does; the phone has Google Play services and the store installed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected StandInServer server;
    protected App app;

    @Before
    public void startServer() throws Exception {
        newLocalBroadcastManager();
        server = StandInServer.start(0);
        System.setProperty("watch.server", server.url());
        app = App.getInstance();
        BaseApi.init(app);
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        // xUtils keeps the first test's application and its open database: both are let go, so
        // the next test's App opens its own.
        DBHelper.getDbManager().close();
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, null);
        newLocalBroadcastManager();
        System.clearProperty("watch.server");
    }

    /**
     * Each test gets its own LocalBroadcastManager and FileProvider paths, as each run of the app
     * has: the static LocalBroadcastManager would otherwise hand this test's broadcasts to the
     * screens an earlier test left open.
     */
    private static void newLocalBroadcastManager() throws ReflectiveOperationException {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps the first test's folders, which the next test's app doesn't have
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds: the server answers on xUtils' threads and
     * the answer is posted to the main looper.
     */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Lets the requests in flight come back for a short while. */
    protected void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Clicks the view as a user does: xUtils drops a click within 300 ms of the one before. */
    protected void click(View view) throws InterruptedException {
        idleFor(350);
        assertTrue(view.performClick());
    }

    /**
     * An account on the stand-in, as registering leaves it: the e-mail as the app sends it ('$' for
     * '@'), the password kept as its MD5.
     */
    protected void account(String email, String password, String tel) {
        Map<String, Object> member = new HashMap<>();
        member.put("mobile", CommonUtils.respaceAtoJ(email));
        member.put("nickName", email.substring(0, email.indexOf('@')));
        member.put("password", MD5.MD5Hash(password));
        member.put("tel", tel);
        server.store().add("member", member).addProperty("alias", "member" + server.store().list("member").size());
    }

    /**
     * Logs the account in through the app's own calls and leaves the app as WelcomeActivity does
     * after a login: token and file host in Hawk, the user in App.
     */
    protected User signIn(String email, String password) throws InterruptedException {
        Object[] result = new Object[1];
        SWHttpApi.oauth2TokenLogin(answer(result), "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", CommonUtils.respaceAtoJ(email),
                MD5.MD5Hash(password), BaseApi.version, BaseApi.lang, BaseApi.timezone);
        idleUntil(() -> result[0] != null);
        Oauth2LoginDTO login = (Oauth2LoginDTO) ((ReturnBean<?>) result[0]).getObject();
        Hawk.put("access_token", login.getAccess_token());
        Hawk.put("fileUrl", login.getFileUrl());
        Hawk.put("pref_login_type", "email_login");
        BaseApi.init(app);
        User user = new User();
        user.setId(login.getMemberId());
        user.setAlias(login.getAlias());
        user.setPassword(password);
        user.setNickname(login.getNickName());
        user.setMobile(login.getMobile());
        user.setTel(login.getTel());
        app.setUser(user);
        return user;
    }

    /** A watch on the stand-in, bound to the member with its bind code; answers its holderId. */
    protected long watch(User user, String name, String deviceType, String imei) throws InterruptedException {
        Map<String, Object> holder = new HashMap<>();
        holder.put("name", name);
        holder.put("deviceType", deviceType);
        holder.put("imei", imei);
        holder.put("bindCode", "B" + imei);
        holder.put("sim", "5550100");
        String code = "B" + imei;
        server.store().add("holder", holder);
        Object[] result = new Object[1];
        SWHttpApi.bindBabyW2(answer(result), user.getId(), code);
        idleUntil(() -> result[0] != null);
        return ((BindInfoDTO) ((ReturnBean<?>) result[0]).getObject()).getId();
    }

    /** A callback that keeps the parsed answer of a successful call. */
    private static BaseApi.Callback answer(Object[] result) {
        return new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String reason, ApiEnum requestApi, ReturnBean<?> returnBean, Object tag) {
                if (!success) {
                    throw new AssertionError(requestApi + ": " + reason);
                }
                result[0] = returnBean;
            }
        };
    }
}
