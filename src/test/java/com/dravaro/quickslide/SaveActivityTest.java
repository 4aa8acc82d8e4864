/*
 * Runs the save screen end to end in native graphics mode, so rendering and encoding really write
 * files. setUp loads three test photos into SlideInfo at 640 by 480. save opens the screen and
 * clicks an option in its select dialog, and waitForResult idles until the container holds a
 * success or failure fragment. The tests check the written GIF, the result screen's buttons, the
 * failure report, the confirmation on leaving, and the hiding of ad cards. VideoExportTest reuses
 * the static helpers.
 */
package com.dravaro.quickslide;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.dravaro.quickslide.configure.Configure;
import com.dravaro.quickslide.gles.SlideInfo;
import com.dravaro.quickslide.gles.data.PhotoData;
import com.dravaro.quickslide.save.SaveFailFragment;
import com.dravaro.quickslide.save.SaveSuccessFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {
    private File mPhotos;

    @Before
    public void setUp() throws Exception {
        mPhotos = TestMedia.register();
        // SlideInfo is reached through static getInstance, so its state would carry over between
        // tests. Releasing it comes before the new photos and size are set.
        SlideInfo.release();
        ArrayList<PhotoData> photos = new ArrayList<>();
        for (String name : new String[]{"travel/beach.jpg", "travel/hill.png", "family/home.jpg"}) {
            photos.add(new PhotoData(new File(mPhotos, name).getPath()));
        }
        SlideInfo.getInstance().setPhotos(photos);
        // The output size is 640 by 480, and the GIF test expects frames at half of it, 320 by
        // 240.
        SlideInfo.getInstance().setSize(640, 480);
    }

    /** ButterKnife's click debouncing is re-enabled by a post to the main looper. */
    @After
    public void tearDown() throws Exception {
        // An idle of zero millis still sleeps 20 ms once and drains the main looper, which runs
        // that post.
        TestMedia.idleFor(0);
    }

    /** Starts the save screen and clicks a choice of its select dialog. */
    static SaveActivity save(int choice) {
        // Setup shows the select dialog, and the choice is found through the latest dialog, so
        // this relies on no other dialog opening after it.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return activity;
    }

    static Fragment waitForResult(SaveActivity activity) throws Exception {
        // Polls up to 600 times at 50 ms or more each, at least 30 seconds in all, and checks the
        // container after every idle. It throws if neither result fragment appears.
        for (int i = 0; i < 600; i++) {
            TestMedia.idleFor(50);
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SaveSuccessFragment || fragment instanceof SaveFailFragment) {
                return fragment;
            }
        }
        throw new AssertionError("no result");
    }

    static String text(SaveActivity activity, int id) {
        // The id must name a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void savesGifAndShowsIt() throws Exception {
        SaveActivity activity = save(R.id.gif_btn);
        assertTrue(waitForResult(activity) instanceof SaveSuccessFragment);

        File gif = new File(text(activity, R.id.file_path));
        assertEquals(Configure.GetVideoDir(), gif.getParentFile());
        // ImageIO reads the file independently of the app's encoder, and getNumImages(true) lets
        // it scan the whole file to count frames.
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        reader.setInput(ImageIO.createImageInputStream(gif));
        // There is one frame per photo, each half the 640 by 480 slide size.
        assertEquals(3, reader.getNumImages(true));
        assertEquals(320, reader.getWidth(0));
        assertEquals(240, reader.getHeight(0));
        IIOMetadataNode tree = (IIOMetadataNode) reader.getImageMetadata(2).getAsTree("javax_imageio_gif_image_1.0");
        // GIF delays are in hundredths of a second, so 100 on the last frame means one second,
        // matching 1000 ms per photo.
        assertEquals("100", ((IIOMetadataNode) tree.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));

        // the success screen: 3 photos at 1000 ms, the file's size, play, share and home
        assertEquals("00:03", text(activity, R.id.file_time));
        // The size text must be a decimal number followed by a bytes or kibibytes unit.
        assertTrue(text(activity, R.id.file_size).matches("[0-9.]+ (B|KiB)"));
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_play).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(GifActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(gif.getPath(), play.getStringExtra("gif_path"));
        // Idling between clicks runs the posted re-enable after each debounced click, so the next
        // button responds.
        TestMedia.idleFor(0);
        activity.findViewById(R.id.btn_share).performClick();
        // The share button also wraps its intent in EXTRA_INTENT, and the inner intent must carry
        // the GIF type.
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/gif", share.getType());
        TestMedia.idleFor(0);
        activity.findViewById(R.id.btn_home).performClick();
        Intent home = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared exactly, so both must be set and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, home.getFlags());
    }

    @Test
    public void failureOffersReportAndHome() throws Exception {
        // Null photos make the save fail, and the report body checked below must name a
        // NullPointerException.
        SlideInfo.getInstance().setPhotos(null);
        SaveActivity activity = save(R.id.gif_btn);
        assertTrue(waitForResult(activity) instanceof SaveFailFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.adview_list).getVisibility());

        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btn_report).performClick();
        Intent mail = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail URI is URL-decoded as UTF-8 before searching. If the action is not SENDTO, the
        // body stays empty and the assertion fails and shows it.
        String body = Intent.ACTION_SENDTO.equals(mail.getAction()) ? java.net.URLDecoder.decode(mail.getData().toString(), "utf-8") : "";
        assertTrue(body, body.contains("availMem = ") && body.contains("MODEL = ") && body.contains("NullPointerException"));
        TestMedia.idleFor(0);
        activity.findViewById(R.id.btn_home).performClick();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingAsksFirstAndHaltsTheTask() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Doubling five times turns the three photos into 3 × 32 = 96, so the save is still
            // running when Back is pressed.
            SlideInfo.getInstance().getPhotos().addAll(new ArrayList<>(SlideInfo.getInstance().getPhotos()));
        }
        File[] before = Configure.GetVideoDir().listFiles();
        SaveActivity activity = save(R.id.gif_btn);
        activity.onBackPressed();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.save_back), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // button2 is the negative button: the dialog closes and the activity stays open.
        confirm.findViewById(android.R.id.button2).performClick();
        TestMedia.idleFor(10);
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.back_btn).performClick();
        // The back button shows the same confirmation, and button1, the positive button, finishes
        // the activity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestMedia.idleFor(10);
        assertTrue(activity.isFinishing());
        // The 1500 ms wait gives the halted task time to stop before the folder is listed again.
        // Every file now present must have been there before.
        TestMedia.idleFor(1500);
        // the halted task left no file of its own
        assertTrue(Arrays.asList(before).containsAll(Arrays.asList(Configure.GetVideoDir().listFiles())));
        // The container still holds the progress fragment rather than a result fragment.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.dravaro.quickslide.save.SaveFragment);

        // the select dialog's close leaves at once
        SaveActivity other = save(R.id.close_btn);
        // The select dialog's close button finishes the activity without starting a save.
        assertTrue(other.isFinishing());
    }

    @Test
    public void failedAdsHideTheirCards() throws Exception {
        // No save option is chosen, so the select dialog stays open while the ad views load.
        SaveActivity activity = Robolectric.buildActivity(SaveActivity.class).setup().get();
        TestMedia.idleFor(50);
        for (int id : new int[]{R.id.adview1_frame, R.id.adview2_frame, R.id.adview3_frame}) {
            // Each of the three ad frames is hidden once its load fails, while the list that holds
            // them stays visible.
            assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adview_list).getVisibility());
    }
}
