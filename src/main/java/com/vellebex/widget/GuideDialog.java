/*
 * Keeps the current page in mPage and, through showPage, rewrites the title, text, page counter
 * and button label for that page. Each click either advances one page or, on the last page,
 * finishes. Titles and texts come from two parallel string arrays. The titles array sets the page
 * count, so the texts array must be at least as long.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watchfamily.R;

/**
 * 引导: shows the guide pages one after the other. The button on the last page closes the dialog
 * and hands the click on to onDone.
 */
public class GuideDialog extends Dialog implements View.OnClickListener {
    private final View.OnClickListener mOnDone;
    private final String[] mTitles, mTexts;
    private final TextView titleTV, textTV, pageTV;
    private final Button nextBtn;
    private int mPage;

    public GuideDialog(Context context, View.OnClickListener onDone) {
        super(context, R.style.SW_Dialog);
        mOnDone = onDone;
        setContentView(R.layout.dialog_guide);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);
        // The guide is left only through its last page.
        setCancelable(false);

        mTitles = context.getResources().getStringArray(R.array.guide_titles);
        mTexts = context.getResources().getStringArray(R.array.guide_texts);
        titleTV = findViewById(R.id.guide_title);
        textTV = findViewById(R.id.guide_text);
        pageTV = findViewById(R.id.guide_page);
        nextBtn = findViewById(R.id.guide_next);
        nextBtn.setOnClickListener(this);
        // Starts on the first page, so the arrays must not be empty.
        showPage(0);
    }

    private void showPage(int page) {
        mPage = page;
        titleTV.setText(mTitles[page]);
        textTV.setText(mTexts[page]);
        // The counter is one-based: page index 0 of four pages shows "1 / 4".
        pageTV.setText((page + 1) + " / " + mTitles.length);
        // Only the last page gets the start label.
        nextBtn.setText(page == mTitles.length - 1 ? R.string.guide_start : R.string.guide_next);
    }

    @Override
    public void onClick(View v) {
        if (mPage < mTitles.length - 1) {
            showPage(mPage + 1);
            return;
        }
        dismiss();
        // onDone receives the button itself as the clicked view.
        if (mOnDone != null) mOnDone.onClick(v);
    }
}
