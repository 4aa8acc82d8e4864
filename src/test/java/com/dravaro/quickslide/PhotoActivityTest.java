/*
 * Exercises the photo picker against the photo folder that TestMedia registers before each test.
 * It covers the grid's order, ordered picking with numbered badges, the fifty-pick cap, the guide
 * dialog, the cache spinner across recreation, and album filtering. The helpers read the grid
 * through its cursor adapter: names walks the cursor's DATA column, badge builds a fresh cell and
 * reads its checked overlay, and tap fakes an item click. Most tests start the activity and then
 * idle the main looper so that results from background work are posted before the assertions.
 */
package com.dravaro.quickslide;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravaro.quickslide.photoselect.PhotoGridCursorAdapter;
import com.dravaro.quickslide.photoselect.PhotoListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * Folder returned by TestMedia.register, used to build the absolute paths the editor is
     * expected to receive.
     */
    private File mPhotos;

    @Before
    public void setUp() throws Exception {
        mPhotos = TestMedia.register();
    }

    /**
     * Runs the full lifecycle, then idles 100 ms so the grid's cursor and any posted dialogs are
     * in place before the test reads them.
     */
    private PhotoActivity start() throws Exception {
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class).setup().get();
        TestMedia.idleFor(100);
        return activity;
    }

    private static GridView grid(PhotoActivity activity) {
        return (GridView) activity.findViewById(android.R.id.list);
    }

    /**
     * Walks the adapter's cursor from its first row and keeps each DATA path's file name, which
     * gives the display order without relying on laid-out views.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        Cursor cursor = ((PhotoGridCursorAdapter) grid.getAdapter()).getCursor();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            names.add(new File(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))).getName());
        }
        return names;
    }

    /**
     * Builds a new cell for the position rather than reading a child view, so it works before
     * layout. It returns null when the checked overlay is hidden and otherwise returns the pick
     * number text.
     */
    private static String badge(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        if (cell.findViewById(R.id.item_checked).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) cell.findViewById(R.id.item_checked_count)).getText().toString();
    }

    private static void tap(GridView grid, int position) {
        // A click with a null view still reaches the grid's item click listener, with the position
        // also used as the id.
        grid.performItemClick(null, position, position);
    }

    @Test
    public void picksPhotosInOrderAndGoesOn() throws Exception {
        PhotoActivity activity = start();
        GridView grid = grid(activity);
        // The order follows the modification times TestMedia sets, newest first, and the GIF is
        // not among the entries.
        assertEquals(Arrays.asList(TestMedia.NEWEST_FIRST), names(grid));

        // Next with nothing picked only shows the notice
        activity.findViewById(R.id.next_btn).performClick();
        assertEquals(activity.getString(R.string.photo_is_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Picking positions 2, 0 and 1 numbers them 1, 2 and 3 in pick order, so the badges read
        // by position are 2, 3 and 1.
        tap(grid, 2);
        tap(grid, 0);
        tap(grid, 1);
        assertEquals(Arrays.asList("2", "3", "1"), Arrays.asList(badge(grid, 0), badge(grid, 1), badge(grid, 2)));
        // deselecting the first pick renumbers the later ones
        tap(grid, 2);
        // Position 0 moves from 2 to 1 and position 1 from 3 to 2, while position 2 loses its
        // overlay.
        assertEquals(Arrays.asList("1", "2", null), Arrays.asList(badge(grid, 0), badge(grid, 1), badge(grid, 2)));

        activity.findViewById(R.id.next_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), next.getComponent().getClassName());
        // The paths follow badge order 1 then 2, which is home.jpg then hill.png.
        assertEquals(Arrays.asList(new File(mPhotos, "family/home.jpg").getPath(), new File(mPhotos, "travel/hill.png").getPath()),
                next.getStringArrayListExtra("photos"));
    }

    @Test
    public void fiftyPicksAtMost() throws Exception {
        // The adapter gets a null cursor and an activity whose controller is never advanced,
        // because tapItem only needs a path and a position.
        PhotoGridCursorAdapter adapter = new PhotoGridCursorAdapter(Robolectric.buildActivity(PhotoActivity.class).get(), null, 0);
        // There are fifty-one taps on distinct paths: the first fifty are kept, and the
        // fifty-first, /photo50.jpg, is refused with a toast.
        for (int i = 0; i < 51; i++) {
            adapter.tapItem("/photo" + i + ".jpg", i);
        }
        assertEquals(50, adapter.getData().size());
        assertFalse(adapter.getData().contains("/photo50.jpg"));
        assertEquals("You can pick up to 50 photos.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guideShowsUntilDontShowAgain() throws Exception {
        // The plain close button only dismisses the guide, so the next start shows it again.
        start();
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.close_btn).performClick();
        assertFalse(guide.isShowing());

        start();
        guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.findViewById(R.id.close_noretry) != null);
        guide.findViewById(R.id.close_noretry).performClick();
        assertFalse(guide.isShowing());

        // Clearing the recorded dialogs makes getLatestDialog report only what the third start
        // shows.
        ShadowDialog.reset();
        start();
        Dialog latest = ShadowDialog.getLatestDialog();
        // only Glide's cache spinner, no guide
        assertTrue(latest == null || latest.findViewById(R.id.close_noretry) == null);
    }

    @Test
    public void turningTheScreenLeavesNoSpinnerBehind() throws Exception {
        // the cache is still being cleared
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        // The paused executor never runs the clearing task, so its progress dialog is still up
        // after setup.
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        Dialog spinner = null;
        // Keeps the last ProgressDialog shown and skips other dialogs, such as the guide.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                spinner = dialog;
            }
        }
        assertTrue(spinner.isShowing());
        // recreate tears down this instance and builds a new one, and the old instance's spinner
        // must be dismissed during that teardown.
        controller.recreate();
        assertFalse(spinner.isShowing());
    }

    @Test
    public void albumsFilterTheGrid() throws Exception {
        ActivityController<PhotoActivity> controller = Robolectric.buildActivity(PhotoActivity.class).setup();
        PhotoActivity activity = controller.get();
        // The album button adds the list fragment tagged list_fragment, and the idle gives
        // background work time to fill it.
        activity.findViewById(R.id.album_btn).performClick();
        TestMedia.idleFor(50);
        Fragment list = activity.getSupportFragmentManager().findFragmentByTag("list_fragment");
        ListView listView = ((PhotoListFragment) list).getListView();
        List<String> albums = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            albums.add(listView.getAdapter().getItem(i).toString());
        }
        // The first entry covers every photo and is followed by the folder names of the registered
        // photos.
        assertEquals(Arrays.asList("All photos", "family", "travel"), albums);

        // Index 2 is travel: choosing it removes the list, shows the album name and narrows the
        // grid to that folder, still newest first.
        listView.performItemClick(null, 2, 2);
        TestMedia.idleFor(50);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("list_fragment"));
        assertEquals("travel", ((TextView) activity.findViewById(R.id.album_name)).getText().toString());
        assertEquals(Arrays.asList("hill.png", "beach.jpg"), names(grid(activity)));

        // the album button again, then Back, pops the list; "all photos" shows every photo
        activity.findViewById(R.id.album_btn).performClick();
        TestMedia.idleFor(50);
        // Back while the list is open pops it without choosing an album.
        activity.onBackPressed();
        TestMedia.idleFor(50);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("list_fragment"));
        activity.findViewById(R.id.album_btn).performClick();
        TestMedia.idleFor(50);
        list = activity.getSupportFragmentManager().findFragmentByTag("list_fragment");
        ((PhotoListFragment) list).getListView().performItemClick(null, 0, 0);
        TestMedia.idleFor(50);
        assertEquals("All photos", ((TextView) activity.findViewById(R.id.album_name)).getText().toString());
        // Index 0 brings back the full newest-first list seen at startup.
        assertEquals(Arrays.asList(TestMedia.NEWEST_FIRST), names(grid(activity)));
    }
}
