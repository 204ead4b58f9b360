/*
 * Base class for chat tab tests. Before each test it clears AmrManager's static sManager and
 * closes the chat databases; after each test it waits for answers still outstanding. Tests seed
 * watch messages with watchSends and then call openChat, which stores the activity in main. The
 * list, count, bubble and text helpers all go through main and the fragment tagged "chat", so
 * openChat must run before any of them.
 */
package com.vellebex.chat;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.vellebex.AppTestCase;
import com.vellebex.view.activity.MainTabActivity;
import com.vellebex.watch.ui.chat.AmrManager;
import com.vellebex.watch.ui.chat.ChatDbFactory;
import com.vellebex.watchfamily.R;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Ann, logged in with her watch Tom bound, opens the chat tab of the main screen; the bubbles are
 * read from the chat list as the user sees them.
 */
public abstract class ChatTestCase extends AppTestCase {

    protected MainTabActivity main;

    /**
     * A fresh start of the app: the chat manager and databases live as long as the process and
     * keep the last test's context, whose user had the same id.
     */
    @Before
    public void freshChatManager() throws Exception {
        // sManager is a private static field, so reflection sets it to null directly on the class.
        Field manager = AmrManager.class.getDeclaredField("sManager");
        manager.setAccessible(true);
        manager.set(null, null);
        ChatDbFactory.closeAllDatabases();
    }

    /** Lets the answers still on their way land in this test, before its screens close. */
    @After
    public void settle() throws InterruptedException {
        answered();
    }

    /** A message the watch sends to the app, as the stand-in keeps it, with its push (cmd 2). */
    protected JsonObject watchSends(int msgType, String msg, long msgTime, String url) {
        // Keys and values alternate in the record call. url is null except for voice messages,
        // where it points at a file the server keeps.
        return record("chat", "msgType", msgType, "msg", msg, "msgTime", msgTime, "cmd", 2, "url", url);
    }

    /** What the app has sent to the watch, as the stand-in keeps it. */
    protected List<JsonObject> sent() {
        return server.store().find("chatSent", "holderId", holderId);
    }

    /** The main screen on its chat tab, as the user opens it. */
    protected void openChat() throws InterruptedException {
        main = startMain();
        click(main.findViewById(R.id.rbChat));
        // Waits for both the fragment and its view, because chat() calls requireView, which throws
        // if the view is missing.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("chat") != null
                && main.getSupportFragmentManager().findFragmentByTag("chat").getView() != null);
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
        // After scrolling, the list is measured and laid out at its own size so the row gets bound
        // before its holder is looked up. A row that is still unbound gives null, and reading
        // itemView then throws.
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
        // A missing view counts as not shown, so rows without that indicator give false instead of
        // throwing.
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    protected static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both the current uptime, with meta state 0.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
