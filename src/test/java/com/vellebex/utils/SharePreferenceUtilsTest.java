package com.vellebex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharePreferenceUtilsTest {

    @Test
    public void firstUseIsReportedOnlyUntilItIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(SharePreferenceUtils.isFirstUse(context));
        SharePreferenceUtils.setFirstUse(context, false);
        assertFalse(SharePreferenceUtils.isFirstUse(context));
    }
}
