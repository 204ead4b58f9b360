/*
 * Builds a one-wheel picker whose labels depend on the type given to the constructor, and keeps
 * those labels in mItems next to the wheel's adapter. When OK is pressed, onResult receives the
 * chosen label and its index. Height and weight fill their lists at once and preselect a default.
 * Grade and sex fill theirs without a preselection. The time zone type starts empty until
 * show(String, List) supplies names, and setCurrent(String) maps text back to a wheel position.
 */
package com.vellebex.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.vellebex.utils.ScreenUtils;
import com.vellebex.watch.bean.TimeZone;
import com.vellebex.watchfamily.R;
import com.vellebex.widget.wheel.ArrayWheelAdapter;
import com.vellebex.widget.wheel.WheelView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选择框: picks one value on a wheel and hands its label to onResult(). Types: 1 height (labels
 * "130 cm"), 2 weight ("25 kg"), 3 time zone (the names of the list given to show), 4 grade
 * (array add_capsule_grade), 5 sex (add_capsule_m, add_capsule_w).
 */
public abstract class ChooseDialog extends Dialog implements View.OnClickListener {
    /**
     * Bounds are inclusive, so heights give 181 labels (40 to 220) and weights give 141 (10 to
     * 150).
     */
    private static final int MIN_HEIGHT = 40, MAX_HEIGHT = 220, DEFAULT_HEIGHT = 130;
    private static final int MIN_WEIGHT = 10, MAX_WEIGHT = 150, DEFAULT_WEIGHT = 25;
    /**
     * Fixed at construction. It picks the title and list, is passed back to onResult, and decides
     * in setCurrent(String) whether number matching applies.
     */
    private final int mType;
    private final WheelView mWheel;
    /**
     * Mirrors the adapter's labels so a wheel index can be turned back into a label. It starts
     * empty so length checks work before any list is set, which stays the case for the time zone
     * type until show and for unknown types.
     */
    private String[] mItems = new String[0];

    public ChooseDialog(Context context, int type) {
        super(context, R.style.SW_Dialog);
        mType = type;
        setContentView(R.layout.dialog_choose);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // The width is 80 percent of the screen; a 1080 pixel screen gives an 864 pixel dialog.
        wl.width = (int) (ScreenUtils.getScreenWidth(context) * 0.8);

        mWheel = findViewById(R.id.choose_wheel);
        findViewById(R.id.choose_cancel).setOnClickListener(this);
        findViewById(R.id.choose_ok).setOnClickListener(this);
        TextView title = findViewById(R.id.choose_title);
        Resources res = context.getResources();
        switch (type) {
            case 1:
                title.setText(R.string.choose_height);
                setItems(range(MIN_HEIGHT, MAX_HEIGHT, " cm"));
                // The default is given as an offset into the list: 130 minus 40 is index 90, the
                // label "130 cm".
                setCurrent(DEFAULT_HEIGHT - MIN_HEIGHT);
                break;
            case 2:
                title.setText(R.string.choose_weight);
                setItems(range(MIN_WEIGHT, MAX_WEIGHT, " kg"));
                // 25 minus 10 is index 15, the label "25 kg".
                setCurrent(DEFAULT_WEIGHT - MIN_WEIGHT);
                break;
            case 3:
                title.setText(R.string.choose_time_zone);
                break;
            case 4:
                title.setText(R.string.choose_grade);
                setItems(res.getStringArray(R.array.add_capsule_grade));
                break;
            case 5:
                title.setText(R.string.choose_sex);
                setItems(new String[]{res.getString(R.string.add_capsule_m), res.getString(R.string.add_capsule_w)});
                break;
            default:
                break;
        }
    }

    /**
     * @param type  the dialog's type
     * @param label the chosen label
     * @param index its position in the list
     */
    protected abstract void onResult(int type, String label, int index);

    private static String[] range(int from, int to, String unit) {
        // The label at index i is always from + i, so from 10 to 12 with " kg" gives "10 kg", "11
        // kg" and "12 kg".
        String[] labels = new String[to - from + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = (from + i) + unit;
        }
        return labels;
    }

    private void setItems(String[] items) {
        // Both must change together, because onClick indexes mItems with the wheel's position.
        mItems = items;
        mWheel.setAdapter(new ArrayWheelAdapter<String>(items));
    }

    /**
     * Shows the time zones by name, with current chosen. Without zones (none loaded yet and none
     * before) nothing is shown.
     */
    public void show(String current, List<TimeZone> zones) {
        // A null list keeps the names from an earlier call, so the dialog can be reopened before
        // the zones are reloaded.
        if (zones != null) {
            String[] names = new String[zones.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = zones.get(i).getName();
            }
            setItems(names);
        }
        // If no names have ever been set, the dialog stays hidden rather than show an empty wheel.
        if (mItems.length == 0) {
            return;
        }
        // Runs after setItems, so the label is looked up in the new list.
        setCurrent(current);
        show();
    }

    /**
     * Chooses the item at index; an index outside the list is ignored.
     */
    public void setCurrent(int index) {
        if (index >= 0 && index < mItems.length) {
            mWheel.setCurrentItem(index);
        }
    }

    /**
     * Chooses the item with this label. For height and weight the leading number is enough, so
     * "150cm" chooses "150 cm". Text that matches nothing leaves the choice as it is.
     */
    public void setCurrent(String current) {
        if (current == null) {
            return;
        }
        current = current.trim();
        // Only digits at the very start count, so "abc150" yields no number.
        Matcher number = Pattern.compile("^\\d+").matcher(current);
        // For heights, "150cm" gives the prefix "150 ", which matches "150 cm". The trailing space
        // keeps "15" from matching "150 cm". Other types get no prefix and need an exact label.
        String prefix = (mType == 1 || mType == 2) && number.find() ? number.group() + " " : null;
        // The first match wins, and no match leaves the wheel where it was.
        for (int i = 0; i < mItems.length; i++) {
            if (mItems[i].equals(current) || (prefix != null && mItems[i].startsWith(prefix))) {
                mWheel.setCurrentItem(i);
                return;
            }
        }
    }

    public void setWeightCurrent(String current) {
        setCurrent(current);
    }

    public void setGradeCurrent(String current) {
        setCurrent(current);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Either button closes the dialog, and Cancel does nothing more. An empty list never
        // reports a result.
        if (v.getId() == R.id.choose_ok && mItems.length > 0) {
            int index = mWheel.getCurrentItem();
            onResult(mType, mItems[index], index);
        }
    }
}
