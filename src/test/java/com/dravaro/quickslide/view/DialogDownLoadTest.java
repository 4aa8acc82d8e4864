/*
 * Opens DialogDownLoad over a started MainActivity, sets a max and a progress, and checks the bar
 * and the percent label before dismissing it.
 */
package com.dravaro.quickslide.view;

import android.app.Dialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravaro.quickslide.MainActivity;
import com.dravaro.quickslide.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DialogDownLoadTest {

    @Test
    public void showsProgressAndPercent() {
        DialogDownLoad download = new DialogDownLoad(Robolectric.buildActivity(MainActivity.class).setup().get());
        download.show();
        // ShadowDialog gives the last dialog shown, which is the one that show just opened, so its
        // views can be looked up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        download.setMax(150);
        download.setProgress(37);
        // The bar gets the raw count of 37, not the percentage. The label below works out 37 over
        // 150.
        assertEquals(37, ((ProgressBar) dialog.findViewById(R.id.progressbar)).getProgress());
        // truncated: 24.67 shows as 24
        assertEquals("24%", ((TextView) dialog.findViewById(R.id.tv_persent)).getText().toString());
        download.dismiss();
        // Dismissing through DialogDownLoad must close the same Dialog that was found above.
        assertFalse(dialog.isShowing());
    }
}
