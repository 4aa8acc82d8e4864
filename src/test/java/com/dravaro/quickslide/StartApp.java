/*
 * Opens the home screen and then the photo picker over the folder named by the photos.dir
 * property. For each screen it prints the visible texts and grid paths and saves a PNG under
 * target. The picker is built from the intent the home screen's start button fired, so it receives
 * what that button sends. show waits for background image loads before drawing.
 */
package com.dravaro.quickslide;

import android.app.Activity;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: mvn test -Dtest=StartApp [-Dphotos.dir=FOLDER]. It opens the home
 * screen over the media-store stand-in, then the photo picker, and prints and screenshots each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // photos.dir must be set, because a null path makes the File constructor throw a
        // NullPointerException.
        MediaStoreProvider.setFolder(new File(System.getProperty("photos.dir")));
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY routes the app's media queries to this provider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(info);

        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        show(main, "home");
        main.findViewById(R.id.start_btn).performClick();
        // Passing the started intent gives the picker any extras the home screen put on it.
        Activity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        show(photo, "photos");
    }

    private static void show(Activity activity, String name) throws Exception {
        // Glide loads the thumbnails off the main thread, then posts them to it.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of a 100 ms real sleep and a 100 ms looper advance give about two
            // seconds for thumbnails to arrive.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and native graphics mode makes the
        // drawn pixels real.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screen-" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown are printed, so hidden labels are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof GridView) {
            // The grid's photos are listed from its adapter's cursor rather than its child views.
            Cursor cursor = ((CursorAdapter) ((GridView) view).getAdapter()).getCursor();
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                System.out.println("[photo] " + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
            }
        }
        // Recurses depth first into every child, so the output follows the order of the view tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
