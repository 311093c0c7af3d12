/*
 * Starts NetworkDetectionActivity with no extras and checks that it shows its title, binds its
 * content view and installs a support action bar.
 */
package com.drarezo.me.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkDetectionActivityTest {

    @Test
    public void opensWithTitleAndBoundContentBelowTheToolbar() {
        NetworkDetectionActivity activity = Robolectric.buildActivity(NetworkDetectionActivity.class).setup().get();
        assertEquals("网络诊断", activity.getTitle().toString());
        assertNotNull(activity.content);
        assertNotNull(activity.getSupportActionBar());
    }
}
