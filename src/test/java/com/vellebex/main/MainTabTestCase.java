/*
 * Base for main-screen tests that runs each of them on a screen 2000dp tall and reads a list's
 * rows as text.
 */
package com.vellebex.main;

import android.view.ViewGroup;

import com.vellebex.AppTestCase;

import org.robolectric.annotation.Config;

/** The main screen after a login, and its lists; the tall screen lays out the whole settings grid. */
@Config(qualifiers = "h2000dp")
public abstract class MainTabTestCase extends AppTestCase {

    /** The texts of a list's rows, each row's texts joined by spaces. */
    protected static String rows(ViewGroup list) {
        // Measuring and laying out with fixed bounds makes the list create a child view per
        // visible row; without it getChildCount stays 0, and 4000 px leave room for every row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row ends with '\n', so the result always ends with a newline when the list has
            // any rows.
            sb.append(String.join(" ", texts(list.getChildAt(i)))).append('\n');
        }
        return sb.toString();
    }
}
