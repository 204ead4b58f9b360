package com.vellebex.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.bean.User;
import com.vellebex.watch.ui.chat.AmrManager;
import com.vellebex.watch.ui.chat.ChatDbFactory;
import com.vellebex.watchfamily.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ann, logged in with her watch Tom bound, opens the chat tab of the main screen; the bubbles are
 * read from the chat list as the user sees them.
 */
public abstract class ChatTestCase extends AppTestCase {

    protected User user;
    protected long holderId;
    protected MainTabActivity main;
    private final List<ActivityController<MainTabActivity>> screens = new ArrayList<>();

    /**
     * A fresh start of the app: the chat manager and databases live as long as the process and
     * keep the last test's context, whose user had the same id.
     */
    @Before
    public void freshChatManager() throws Exception {
        Field manager = AmrManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        ChatDbFactory.closeAllDatabases();
    }

    /**
     * Lets the answers still on their way land in this test, then closes the screens, whose
     * receivers would otherwise hear the next test's broadcasts.
     */
    @After
    public void settle() throws InterruptedException {
        idleFor(500);
        for (ActivityController<MainTabActivity> screen : screens) screen.pause().stop().destroy();
    }

    protected void signInWithWatch(String deviceType) throws InterruptedException {
        account("ann@example.com", "secret1", "5550101");
        user = signIn("ann@example.com", "secret1");
        holderId = watch(user, "Tom", deviceType, "860000000000001");
    }

    /** A message the watch sends to the app, as the stand-in keeps it, with its push (cmd 2). */
    protected JsonObject watchSends(int msgType, String msg, long msgTime, String url) {
        Map<String, Object> m = new HashMap<>();
        m.put("holderId", holderId);
        m.put("msgType", msgType);
        m.put("msg", msg);
        m.put("msgTime", msgTime);
        m.put("cmd", 2);
        if (url != null) m.put("url", url);
        return server.store().add("chat", m);
    }

    /** What the app has sent to the watch, as the stand-in keeps it. */
    protected List<JsonObject> sent() {
        return server.store().find("chatSent", "holderId", holderId);
    }

    /** The main screen as the app leaves it after login, once the holder list is in. */
    protected ActivityController<MainTabActivity> startMain() throws InterruptedException {
        ActivityController<MainTabActivity> screen = Robolectric.buildActivity(MainTabActivity.class).setup();
        screens.add(screen);
        main = screen.get();
        idleUntil(() -> main.getCurrentHolder() != null);
        return screen;
    }

    protected void openChat() throws InterruptedException {
        startMain();
        main.findViewById(R.id.rbChat).performClick();
        idleFor(300);
    }

    /** A view of the chat tab. */
    protected <T extends View> T chat(int id) {
        return main.getSupportFragmentManager().findFragmentByTag("chat").requireView().findViewById(id);
    }

    protected RecyclerView list() {
        return chat(R.id.refresh_view);
    }

    protected int count() {
        return list().getAdapter().getItemCount();
    }

    /** The row at the position, scrolled into view and laid out. */
    protected View bubble(int position) {
        RecyclerView list = list();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected String text(int position) {
        return ((TextView) bubble(position).findViewById(R.id.tv_chat_message_text)).getText().toString();
    }

    protected boolean shows(View row, int id) {
        View v = row.findViewById(id);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    protected static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
