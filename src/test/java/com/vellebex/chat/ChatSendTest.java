/*
 * Sends text, emoji codes and stickers from the chat input. It then checks the bubble's progress
 * and fail indicators and what the server recorded under chatSent. The type helper sends the way
 * the keyboard's send key does. The emoji tests call relayout before they look for pages in the
 * emoji pager, and emojiPage picks the page by its content.
 */
package com.vellebex.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vellebex.watch.ui.chat.EmojiGridAdapter;
import com.vellebex.watchfamily.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sending text, emoji codes and stickers: the bubble goes from sending to sent, or to failed with a retry. */
public class ChatSendTest extends ChatTestCase {

    /**
     * Switches the input to text mode, fills the field and fires IME_ACTION_SEND; no send button
     * is clicked.
     */
    private void type(String text) {
        chat(R.id.ivText).performClick();
        EditText input = chat(R.id.etContent);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void aTextGoesFromSendingToSent() throws Exception {
        signedInWithWatch("Tom", "21");
        openChat();
        type("hi Tom");
        assertEquals(1, count());
        assertEquals("hi Tom", text(0));
        // The spinner is checked before any idling, so the bubble shows up with its progress state
        // as soon as it is typed.
        assertTrue(shows(bubble(0), R.id.item_chat_progress));

        idleUntil(() -> !shows(bubble(0), R.id.item_chat_progress));
        assertFalse(shows(bubble(0), R.id.item_chat_fail));
        assertEquals("hi Tom", sent().get(0).get("msg").getAsString());
        // msgType "0" is how the server records a plain text message.
        assertEquals("0", sent().get(0).get("msgType").getAsString());
    }

    @Test
    public void aFailedSendShowsTheRetryWhichSendsIt() throws Exception {
        signedInWithWatch("Tom", "21");
        openChat();
        // With the tokens expired the send fails, and the empty chatSent list shows that nothing
        // reached the server.
        server.store().expireTokens();
        type("are you there");
        idleUntil(() -> shows(bubble(0), R.id.item_chat_fail));
        assertTrue(sent().isEmpty());

        // Signing in again gives a valid token. The retry goes through the fail icon's dialog and
        // reuses the same bubble, so the count stays at 1.
        signIn("ann@example.com", "secret1");
        bubble(0).findViewById(R.id.item_chat_fail).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        retry.findViewById(R.id.alert_right).performClick();
        idleUntil(() -> !sent().isEmpty() && !shows(bubble(0), R.id.item_chat_fail));
        assertEquals("are you there", sent().get(0).get("msg").getAsString());
        assertEquals(1, count());
        assertFalse(shows(bubble(0), R.id.item_chat_progress));
    }

    @Test
    public void emojiCodesGoAsType7AndUnicodeEmojiAreRefused() throws Exception {
        signedInWithWatch("Tom", "21");
        openChat();
        chat(R.id.ivEmoji).performClick();
        relayout();
        RecyclerView page = emojiPage();
        // Taps the first two emoji cells, then the send button in cell 16 of the same page. They
        // go out as "101,102" with msgType 7, and the bubble shows them as two image spans.
        page.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivExpre).performClick();
        page.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivExpre).performClick();
        page.findViewHolderForAdapterPosition(16).itemView.findViewById(R.id.btSend).performClick();
        idleUntil(() -> !sent().isEmpty());
        assertEquals("101,102", sent().get(0).get("msg").getAsString());
        assertEquals("7", sent().get(0).get("msgType").getAsString());
        Spanned shown = (Spanned) ((TextView) bubble(0).findViewById(R.id.tv_chat_message_text)).getText();
        assertEquals(2, shown.getSpans(0, shown.length(), ImageSpan.class).length);

        // Typed text that contains a Unicode emoji is refused with a toast. After 300 ms there is
        // still only one sent message and one bubble.
        type("hi \uD83D\uDE00");
        assertEquals(main.getString(R.string.chatContainsEmoji), ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertEquals(1, sent().size());
        assertEquals(1, count());
    }

    @Test
    public void aStickerGoesAsItsNumberToAWatchWithoutAndroid() throws Exception {
        signedInWithWatch("Tom", "18");
        openChat();
        chat(R.id.ivEmoji).performClick();
        relayout();
        // The sticker page is a GridView. Clicking item 2 sends "3" as msgType 2, and the bubble's
        // image comes from chat_sticker_3.
        GridView page = (GridView) ((ViewPager) chat(R.id.emojiViewPager)).getChildAt(0);
        page.performItemClick(page.getChildAt(2), 2, page.getItemIdAtPosition(2));
        idleUntil(() -> !sent().isEmpty());
        assertEquals("3", sent().get(0).get("msg").getAsString());
        assertEquals("2", sent().get(0).get("msgType").getAsString());
        ImageView sticker = bubble(0).findViewById(R.id.item_chat_img_expre);
        assertEquals(R.drawable.chat_sticker_3, shadowOf(sticker.getDrawable()).getCreatedFromResId());
    }

    /**
     * Picks the page whose first adapter item is "101" instead of relying on child order, and
     * fails the test if no such page is attached.
     */
    private RecyclerView emojiPage() {
        ViewGroup pager = chat(R.id.emojiViewPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView page = (RecyclerView) pager.getChildAt(i);
            if ("101".equals(((EmojiGridAdapter) page.getAdapter()).getItem(0))) return page;
        }
        throw new AssertionError("no first emoji page");
    }

    /**
     * Measures the window's decor view again at exactly its current size and lays it out, so the
     * views the emoji click revealed get sizes and children.
     */
    private void relayout() {
        View root = main.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
    }
}
