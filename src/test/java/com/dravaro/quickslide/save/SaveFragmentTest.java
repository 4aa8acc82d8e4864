/*
 * Drives SaveFragment's private main-thread handler with progress, OK and fail messages, and
 * checks how those messages change what onCancel halts. The handler and the GifTask field are
 * reached by reflection. A planted GifTask stands in for a running encode, and its isCancelled
 * shows whether onCancel reached it. A progress message keeps the task, while a result message
 * clears it.
 */
package com.dravaro.quickslide.save;

import android.os.Handler;

import com.dravaro.quickslide.R;
import com.dravaro.quickslide.SaveActivity;
import com.dravaro.quickslide.gif.GifTask;
import com.github.lzyzsd.circleprogress.DonutProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SaveFragmentTest {

    @Test
    public void handlerClampsProgressReportsResultsAndHalts() {
        // setup runs the full lifecycle, so the fragment is already in R.id.container.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        SaveFragment fragment = (SaveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        final List<String> results = new ArrayList<>();
        fragment.setListener(new SaveFragment.OnFragmentInteractionListener() {
            @Override
            public void onOK(String filePath) {
                results.add("ok " + filePath);
            }

            @Override
            public void onFail(String exception) {
                results.add("fail " + exception);
            }
        });
        // The handler is private, so it is read by reflection to post messages as the encode
        // would.
        Handler handler = ReflectionHelpers.getField(fragment, "mSaveHandler");
        DonutProgress progress = (DonutProgress) activity.findViewById(R.id.progressbar);
        GifTask task = new GifTask(activity);
        ReflectionHelpers.setField(fragment, "mEncodingGifTask", task);

        // 130 is above 100 and shows on the bar as 100.
        handler.obtainMessage(SaveFragment.RESULT_PROGRESS, 130).sendToTarget();
        // The messages are posted to the main looper, so idling runs them before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals(100, progress.getProgress());
        handler.obtainMessage(SaveFragment.RESULT_PROGRESS, 40).sendToTarget();
        ShadowLooper.idleMainLooper();
        // A value below the clamp passes through unchanged, and the bar may move down from 100 to
        // 40.
        assertEquals(40, progress.getProgress());
        // progress keeps the task, so leaving still halts it
        fragment.onCancel();
        assertTrue(task.isCancelled());

        GifTask later = new GifTask(activity);
        ReflectionHelpers.setField(fragment, "mEncodingGifTask", later);
        handler.obtainMessage(SaveFragment.RESULT_OK, "/a.gif").sendToTarget();
        // Both messages are queued before one idle, so the list order shows that they run in the
        // order sent.
        handler.obtainMessage(SaveFragment.RESULT_FAIL, "trace").sendToTarget();
        ShadowLooper.idleMainLooper();
        assertEquals("[ok /a.gif, fail trace]", results.toString());
        // a result drops the task, so there is nothing left to halt
        fragment.onCancel();
        assertFalse(later.isCancelled());
    }
}
