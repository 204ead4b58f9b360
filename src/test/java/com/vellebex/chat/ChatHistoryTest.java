/*
 * Seeds 25 watch messages and opens the chat tab, then checks that all of them arrive in order
 * with black text. It then reopens the tab and checks that it starts from the newest 10 and that a
 * drag down from the top loads 10 older ones.
 */
package com.vellebex.chat;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.widget.TextView;

import com.vellebex.watchfamily.R;

import org.junit.Test;

/** History: the chat tab loads the watch's messages into the chat DB and shows them; pulling down shows 10 older. */
public class ChatHistoryTest extends ChatTestCase {

    @Test
    public void openingTheChatShowsTheWatchMessagesAndPullingDownShowsTenOlder() throws Exception {
        signedInWithWatch("Tom", "21");
        // The messages start a day back and are 180 s apart, so hello 24 is 72 minutes after hello
        // 0 and every message is in the past.
        long start = System.currentTimeMillis() - 24 * 3600_000L;
        for (int i = 0; i < 25; i++) watchSends(0, "hello " + i, start + i * 180_000L, null);

        openChat();
        idleUntil(() -> count() == 25);
        assertEquals("hello 0", text(0));
        assertEquals("hello 24", text(24));
        TextView shown = bubble(24).findViewById(R.id.tv_chat_message_text);
        assertEquals(main.getColor(R.color.black), shown.getCurrentTextColor());

        // Opened again, the tab shows the newest 10 from the chat DB; a pull at the top adds 10 older.
        main.finish();
        openChat();
        assertEquals(10, count());
        assertEquals("hello 15", text(0));
        // The touch goes down at y 10, moves to 200 and then 400, and lifts at 400. This 390-pixel
        // pull from the top takes the list from hello 15..24 to hello 5..24.
        list().dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 10));
        list().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 200));
        list().dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400));
        list().dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 400));
        assertEquals(20, count());
        assertEquals("hello 5", text(0));
    }
}
