/*
 * Base class for Robolectric tests that run the real app against a StandInServer. Before each test
 * it starts a fresh server, points the app at it, and resets static state that would carry over
 * between tests; after each test it closes the screens and undoes that setup. Helpers put data on
 * the server (accounts, watches, records, pushes), sign in and bind through the app's own
 * SWHttpApi calls, open the screens the app asked to start, and read texts back from views.
 * Answers come back on xUtils threads and are posted to the main looper, so most helpers wait with
 * idleUntil, which pumps that looper until a condition holds or ten seconds pass.
 */
package com.vellebex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;
import com.vellebex.push.WatchMessagingService;
import com.vellebex.utils.CommonUtils;
import com.vellebex.utils.MD5;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.base.App;
import com.vellebex.watch.bean.BindInfoDTO;
import com.vellebex.watch.bean.Oauth2LoginDTO;
import com.vellebex.watch.bean.ReturnBean;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.database.DBHelper;
import com.vellebex.watch.http.ApiEnum;
import com.vellebex.watch.http.BaseApi;
import com.vellebex.watch.http.SWHttpApi;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.CalendarView;
import com.vellebex.widget.ProgressHUD;
import com.vellebex.widget.edittext.CommonEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.x;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import server.StandInServer;

/**
 * Each test gets its own stand-in server, and the app is pointed at it through the watch.server
 * setting, as a run does; the phone has Google Play services and the store installed.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The IMEI of the watch that signedInWithWatch binds. */
    protected static final String WATCH_IMEI = "860000000000001";

    /**
     * A new server for each test, started in startServer and stopped in stopServer.
     */
    protected StandInServer server;
    protected App app;
    /** Ann, signed in by signedInWithWatch, and the watch bound to her. */
    protected User user;
    /**
     * Stays 0 until signedInWithWatch sets it. startMain takes 0 to mean there is no holder to
     * wait for.
     */
    protected long holderId;
    /** The main screen startMain opened last; all it opened are closed after the test. */
    protected ActivityController<MainTabActivity> mainScreen;
    /**
     * Every controller startMain has built, so stopServer can destroy each one and not only the
     * last.
     */
    private final List<ActivityController<MainTabActivity>> mainScreens = new ArrayList<>();
    /** What the app started that started() passed over, oldest first, for a later call. */
    private final List<Intent> starts = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The broadcast manager and FileProvider cache are reset before the app takes their
        // instances, in case an earlier test left them set.
        newLocalBroadcastManager();
        server = StandInServer.start(0);
        System.setProperty("watch.server", server.url());
        app = App.getInstance();
        BaseApi.init(app);
        // Registers bare package entries with the shadow package manager, so lookups of these
        // packages find them. Each entry needs an applicationInfo carrying the same package name.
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
        // Screens the test has already destroyed are skipped, so none is destroyed twice. The
        // screens go first, so nothing of theirs runs on after the server stops and the database
        // closes.
        for (ActivityController<MainTabActivity> screen : mainScreens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        server.stop();
        // xUtils keeps the first test's application and its open database: both are let go, so
        // the next test's App opens its own.
        DBHelper.getDbManager().close();
        Field xApp = x.Ext.class.getDeclaredField("app");
        xApp.setAccessible(true);
        xApp.set(null, null);
        // Reset again, and the property cleared, so nothing from this test reaches the one after
        // it.
        newLocalBroadcastManager();
        System.clearProperty("watch.server");
    }

    /**
     * Each test gets its own LocalBroadcastManager and FileProvider paths, as each run of the app
     * has: the static LocalBroadcastManager would otherwise hand this test's broadcasts to the
     * screens an earlier test left open.
     */
    private static void newLocalBroadcastManager() throws ReflectiveOperationException {
        // Setting the static instance to null makes the next getInstance call build a new manager
        // with no receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider keeps the first test's folders, which the next test's app doesn't have
        Field paths = FileProvider.class.getDeclaredField("sCache");
        // sCache is a static map, so it is cleared in place rather than replaced.
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Runs the main looper until the condition holds: the server answers on xUtils' threads and
     * the answer is posted to the main looper.
     */
    protected void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before any pumping, so one that already holds returns at once.
        // Otherwise it fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives the xUtils threads time to answer before the next pump.
            Thread.sleep(10);
        }
    }

    /** Lets the requests in flight come back for a short while. */
    protected void idleFor(long millis) throws InterruptedException {
        // Pumps for the whole time with no condition, so it never ends early and never fails.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Clicks the view as a user does, with no wait: xUtils drops a click that comes within 300 ms
     * of the one before, so its last-click time is reset first.
     */
    protected static void click(View view) {
        try {
            Field lastClick = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler")
                    .getDeclaredField("lastClickTime");
            lastClick.setAccessible(true);
            // The field is static, hence the null target; 0 puts the last click far enough in the
            // past.
            lastClick.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // performClick runs the listener at once. Anything the listener posts or requests still
        // needs idleUntil or answered.
        view.performClick();
    }

    /**
     * An account on the stand-in, as registering leaves it: the e-mail as the app sends it ('$' for
     * '@'), the password kept as its MD5.
     */
    protected void account(String email, String password, String tel) {
        Map<String, Object> member = new HashMap<>();
        member.put("mobile", CommonUtils.respaceAtoJ(email));
        // The nickname is the part before '@'. An address without '@' makes substring throw
        // StringIndexOutOfBoundsException.
        member.put("nickName", email.substring(0, email.indexOf('@')));
        member.put("password", MD5.MD5Hash(password));
        member.put("tel", tel);
        // add runs before its result's argument is evaluated, so the size is read with this member
        // already added.
        server.store().add("member", member).addProperty("alias", "member" + server.store().list("member").size());
    }

    /**
     * Logs the account in through the app's own calls and leaves the app as WelcomeActivity does
     * after a login: token and file host in Hawk, the user in App.
     */
    protected User signIn(String email, String password) throws InterruptedException {
        Object[] result = new Object[1];
        // answer stores the ReturnBean on success and throws on failure. The wait below ends only
        // when the array has been filled.
        SWHttpApi.oauth2TokenLogin(answer(result), "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", CommonUtils.respaceAtoJ(email),
                MD5.MD5Hash(password), BaseApi.version, BaseApi.lang, BaseApi.timezone);
        idleUntil(() -> result[0] != null);
        Oauth2LoginDTO login = (Oauth2LoginDTO) ((ReturnBean<?>) result[0]).getObject();
        // The token and file host are stored under the keys login uses. BaseApi.init runs again
        // after they are stored, since startServer ran it before any token existed.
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
        // Makes this user the app's current user for the screens a test opens next.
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
        // The same string is stored as the holder's bindCode and sent to bindBabyW2, so the bind
        // finds this holder. For example, the default IMEI gives B860000000000001.
        String code = "B" + imei;
        server.store().add("holder", holder);
        Object[] result = new Object[1];
        SWHttpApi.bindBabyW2(answer(result), user.getId(), code);
        idleUntil(() -> result[0] != null);
        // Returns the id from the bind answer, which tests keep as holderId.
        return ((BindInfoDTO) ((ReturnBean<?>) result[0]).getObject()).getId();
    }

    /**
     * Ann signed in as the app leaves her after login, admin of a watch of that type (IMEI
     * WATCH_IMEI): sets user and holderId.
     */
    protected void signedInWithWatch(String name, String deviceType) throws InterruptedException {
        account("ann@example.com", "secret1", "5550001");
        user = signIn("ann@example.com", "secret1");
        holderId = watch(user, name, deviceType, WATCH_IMEI);
    }

    /** The user has granted what the app asks for at its start (BaseActivity.initPermissions). */
    protected void grantPermissions() {
        // Grants these through the shadow application, so the app's permission checks pass and no
        // request dialog is awaited.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    /**
     * The main screen as App.startMain opens it after a login, with the permissions it asks for
     * granted, once a holder of the account is current (none is awaited without one).
     */
    protected MainTabActivity startMain() throws InterruptedException {
        grantPermissions();
        // Under Robolectric the intent startMain sends is recorded, not launched. started() takes
        // it back, and buildActivity(...).setup() creates, starts and resumes the screen with it.
        app.startMain(app, true);
        mainScreen = Robolectric.buildActivity(MainTabActivity.class, started(MainTabActivity.class)).setup();
        mainScreens.add(mainScreen);
        MainTabActivity main = mainScreen.get();
        // With holderId 0 this returns at once; otherwise it waits until the screen has loaded a
        // current holder.
        idleUntil(() -> holderId == 0 || main.getCurrentHolder() != null);
        return main;
    }

    /**
     * Waits until the screen's requests are answered: its progress HUD spins while one is out (a
     * result it shows afterwards is no request).
     */
    protected void loaded(Activity screen) throws InterruptedException {
        // A HUD still showing but with its progress view hidden counts as loaded, as it then shows
        // a result rather than a pending request.
        idleUntil(() -> !ProgressHUD.isShowing(screen)
                || ProgressHUD.createHud(screen).findViewById(R.id.DialogHud_Progress).getVisibility() != View.VISIBLE);
    }

    /**
     * Waits until the app has the answers to all it asked the server: its calls run on xUtils'
     * HTTP threads, which post each answer to the main looper; they are to stay idle a while, as
     * a call just handed over may not have reached its thread yet.
     */
    protected void answered() throws InterruptedException {
        // Reads xUtils' two static executors by reflection, to see whether any call is still
        // running or queued there.
        List<ThreadPoolExecutor> threads = new ArrayList<>();
        try {
            for (String name : new String[]{"HTTP_EXECUTOR", "CACHE_EXECUTOR"}) {
                Field field = Class.forName("org.xutils.http.HttpTask").getDeclaredField(name);
                field.setAccessible(true);
                threads.add(((PriorityExecutor) field.get(null)).getThreadPoolExecutor());
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Counts polls in a row where the main looper and both pools are idle. Any busy poll
        // resets the count to 0, so success needs six quiet polls, at least about 60 ms with the
        // 10 ms sleeps. The array lets the lambda change the count.
        int[] quiet = {0};
        idleUntil(() -> {
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            for (ThreadPoolExecutor pool : threads) idle &= pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
            quiet[0] = idle ? quiet[0] + 1 : 0;
            return quiet[0] > 5;
        });
    }

    /** Opens the settings tab of the main screen: its grid, once it has its cells. */
    protected RecyclerView settingsGrid(MainTabActivity main) throws InterruptedException {
        // The tab click builds the grid's cells later, so the wait ends only once the adapter has
        // items.
        click(main.findViewById(R.id.rbSetting));
        idleUntil(() -> {
            RecyclerView grid = main.findViewById(R.id.gvMenus);
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0;
        });
        return main.findViewById(R.id.gvMenus);
    }

    /** Opens the settings tab of the main screen and clicks the grid cell with that label. */
    protected void clickCell(MainTabActivity main, String label) throws InterruptedException {
        RecyclerView grid = settingsGrid(main);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // Scrolling to the position and then measuring and laying out at the grid's own size
            // makes RecyclerView bind the row at i. Without that, findViewHolderForAdapterPosition
            // gives null for rows off screen.
            grid.scrollToPosition(i);
            grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
            grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
            View cell = grid.findViewHolderForAdapterPosition(i).itemView;
            // The labels seen so far go into the failure message when no cell matches.
            labels.add(text(cell, R.id.grid_item));
            if (label.equals(text(cell, R.id.grid_item))) {
                click(cell);
                return;
            }
        }
        throw new AssertionError("no cell " + label + " in " + labels);
    }

    /**
     * The next intent the app started that is wanted, once it is started; those passed over are
     * kept for later calls.
     */
    protected Intent started(Predicate<Intent> wanted) throws InterruptedException {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Each poll moves every intent the shadow recorded into starts. A match is then taken
            // oldest first and removed, while the intents passed over stay for later calls.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) starts.add(next);
            for (Intent intent : starts) {
                if (wanted.test(intent)) {
                    found[0] = intent;
                    return starts.remove(intent);
                }
            }
            return false;
        });
        return found[0];
    }

    /** The next intent the app started for that screen. */
    protected Intent started(Class<? extends Activity> screen) throws InterruptedException {
        // Implicit intents have no component and never match here.
        return started(intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName()));
    }

    /** The next intent the app started with that action, such as an SMS or a map app's page. */
    protected Intent started(String action) throws InterruptedException {
        return started(intent -> action.equals(intent.getAction()));
    }

    /** Opens the screen of that type that the app started, as the system would. */
    protected <T extends Activity> T follow(Class<T> screen) throws InterruptedException {
        // Opening the screen uses up the intent, so a second follow for the same screen needs a
        // second start.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /**
     * A record the watch side sends to the server (a position, reading, photo, alert...) for the
     * watch holderId unless the fields (name, value, ...) give another; a "cmd" field queues its push.
     */
    protected JsonObject record(String collection, Object... fields) {
        Map<String, Object> record = new HashMap<>();
        record.put("holderId", holderId);
        // The fields are name and value pairs. A pair named holderId overrides the default, since
        // it is put afterwards; an odd number of fields throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) record.put((String) fields[i], fields[i + 1]);
        return server.store().add(collection, record);
    }

    /** Hands the push the server queued to the app's messaging service, as the phone does. */
    protected void deliverPush() {
        Map<String, String> push = server.store().takePush();
        assertNotNull("no push queued", push);
        // Builds the service and calls its message handler directly, as the push would arrive on
        // the phone.
        Robolectric.setupService(WatchMessagingService.class).onMessageReceived(new RemoteMessage(push));
    }

    /** The texts the view shows, in screen order (an empty field shows its hint). */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden or gone view yields nothing for its whole subtree. The rest is collected depth
        // first in child order.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // The hint is used only when the field has no text; empty results are left out.
            CharSequence shown = text.length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) out.add(shown.toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    protected static List<String> texts(Activity screen) {
        return texts(screen.getWindow().getDecorView());
    }

    /** The text of the text view (or the app's CommonEditText) with that id under root, null when none is there yet. */
    protected static String text(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) return null;
        // Any view other than a CommonEditText is cast to TextView, so an id naming another kind
        // of view throws ClassCastException.
        return (view instanceof CommonEditText ? ((CommonEditText) view).getText() : ((TextView) view).getText()).toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    /** The message of the progress HUD on show, null when none shows. */
    protected static String hud() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be one without R.id.DialogHud_Msg; then findViewById gives null
        // and so does this.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.DialogHud_Msg);
        return message == null ? null : message.getText().toString();
    }

    /** The first view under root that shows this text, null when none does. */
    protected static View findByText(View root, String text) {
        // contentEquals compares characters only, so styled text still matches. The search is
        // depth first, so the first match in child order wins.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first view under root of that type, null when there is none. */
    protected static <T extends View> T findByType(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findByType(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The map of the screen's map view: what the app put on it (read back from the maps stand-in). */
    protected static GoogleMap map(Activity screen) {
        MapView view = findByType(screen.getWindow().getDecorView(), MapView.class);
        GoogleMap[] map = new GoogleMap[1];
        // The map comes through a callback, so the looper is pumped once to run it. This is null
        // if the callback has not come by then.
        view.getMapAsync(ready -> map[0] = ready);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Swipes the list's row left to open its menu, then presses the menu button with that label. */
    protected static void swipeAndPress(ListView list, int position, String button) {
        // The row must be on screen: the child index is the position less the first visible one,
        // and getChildAt gives null otherwise.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The swipe starts 20 px from the right edge, moves left 40 px in each of ten steps 10 ms
        // apart, and lifts 400 px to the left.
        float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        View pressed = findByText(row, button);
        assertNotNull("no " + button + " on row " + position, pressed);
        click(pressed);
    }

    /** Taps the day some days ago in the calendar, paging back a month when it lies there. */
    protected static void tapDay(CalendarView calendar, int daysAgo) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // Pages back once, and only when the day lies in another month than the one shown.
        if (day.get(Calendar.MONTH) != calendar.getMonth()) {
            click(((View) calendar.getParent()).findViewById(R.id.calendarLeft));
        }
        // A width of 700 makes each of the seven columns 100 px wide; the height spec is
        // UNSPECIFIED, so the calendar picks its own.
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, 0));
        calendar.layout(0, 0, 700, calendar.getMeasuredHeight());
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // The blank cells before day 1 in the first week. For example, with Sunday (1) first and a
        // month starting on Wednesday (4), the lead is (4 - 1 + 7) % 7 = 3.
        int lead = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        // The day's grid index from 0. For example, day 10 with a lead of 3 gives 12, which is
        // column 5 of week row 1.
        int cell = lead + day.get(Calendar.DAY_OF_MONTH) - 1;
        // One extra row for the header above the weeks. For example, a lead of 3 with 31 days
        // gives 1 + 40 / 7 = 6 rows.
        int rows = 1 + (lead + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
        // Taps the centre of the cell, with +1 row to skip the header. For example, cell 12 gives
        // x = 5.5 * 100 = 550, and with a height of 600 and 6 rows, y = 2.5 * 100 = 250.
        float x = (cell % 7 + 0.5f) * 100, y = (cell / 7 + 1.5f) * calendar.getHeight() / rows;
        long now = SystemClock.uptimeMillis();
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A callback that keeps the parsed answer of a successful call. */
    private static BaseApi.Callback answer(Object[] result) {
        return new BaseApi.SampleCallback() {
            @Override
            public void onApiResult(boolean success, String reason, ApiEnum requestApi, ReturnBean<?> returnBean, Object tag) {
                // A failed call throws with the API name and reason, so the test fails instead of
                // waiting out the timeout. Success stores the bean, which ends the caller's wait.
                if (!success) {
                    throw new AssertionError(requestApi + ": " + reason);
                }
                result[0] = returnBean;
            }
        };
    }
}
