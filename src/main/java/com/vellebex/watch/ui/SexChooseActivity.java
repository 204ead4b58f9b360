/*
 * A two-button chooser that returns the picked sex to the caller and closes on the first tap.
 * Leaving without a tap sets no data.
 */
package com.vellebex.watch.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellebex.watch.base.BaseActivity;
import com.vellebex.watchfamily.R;

import org.xutils.view.annotation.Event;

/**
 * 性别选择: returns "sex_result", 0 for male and 1 for female.
 */
public class SexChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sex_choose, R.string.sex_choose_title, true);
    }

    @Event(value = {R.id.sex_choose_male, R.id.sex_choose_female})
    private void onClick(View v) {
        Intent data = new Intent();
        // Any id other than the male button maps to 1, so only these two views may be bound to
        // this handler.
        data.putExtra("sex_result", v.getId() == R.id.sex_choose_male ? 0 : 1);
        setResult(RESULT_OK, data);
        finish();
    }
}
