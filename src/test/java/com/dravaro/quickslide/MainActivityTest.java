/*
 * Drives the home screen and checks that startup created the bitmap cache folder and that each of
 * the four buttons starts the expected intent. Each click is followed by getNextStartedActivity,
 * which takes the oldest intent not yet read from the shadow, so the assertions must follow their
 * clicks in this order.
 */
package com.dravaro.quickslide;

import android.content.Intent;

import com.dravaro.quickslide.configure.Configure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenStartsPickingAndHelpers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // QsApplication made its cache folder
        File cache = Configure.GetCacheDir(RuntimeEnvironment.getApplication());
        assertTrue(new File(cache, "Android-BitmapCache").isDirectory());

        activity.findViewById(R.id.start_btn).performClick();
        assertEquals(PhotoActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.mail_btn).performClick();
        // The mail button wraps its SENDTO intent in the started intent's EXTRA_INTENT extra, so
        // the mail intent is read from there.
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The subject is matched in its percent-encoded form inside the mailto data URI, and the
        // URI doubles as the failure message.
        assertTrue(mail.getData().toString(), mail.getData().toString().contains("QuickSlide%20%2F%201.0%20%2F%20Feedback"));

        activity.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=com.dravaro.quickslide", shadow.getNextStartedActivity().getDataString());

        activity.findViewById(R.id.share_btn).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("QuickSlide\n"));
    }
}
