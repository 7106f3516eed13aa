package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Helpers of the tests of the drawer's screens: unlocks, paged lists, pictures. */
public abstract class OtherScreensTestBase extends GymTestBase {

    /** Unlocks the device for the logged-in user, as PayUnlockAty does. */
    protected void unlock(String deviceCode) throws Exception {
        Map<String, String> params = userParams();
        params.put("content", deviceCode);
        JSONObject answer = post("access", params);
        assertEquals(answer.toString(), "SUCCESS", answer.getString("code"));
    }

    /** A PNG of noise, so it keeps its size. */
    protected static void writePicture(File file, int size) throws Exception {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(size);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                image.setRGB(x, y, random.nextInt(0xFFFFFF));
            }
        }
        assertTrue(ImageIO.write(image, "png", file));
    }

    /** Upload button → "从相册选择" → the gallery's choice back to the screen; waits for the upload. */
    protected static void addGalleryPicture(Activity screen, ViewGroup uploadBar) throws Exception {
        ((ViewGroup) uploadBar.getChildAt(1)).getChildAt(0).performClick(); // the grid's upload button
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(screen.getExternalCacheDir(), "gallery.png");
        writePicture(picture, 40);
        MediaStoreProvider.path = picture.getAbsolutePath();
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        Uri chosen = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(chosen));
        final TextView title = (TextView) uploadBar.getChildAt(0);
        waitFor("picture upload", new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("图片上传(1/9)");
            }
        });
    }

    /** The text of the view with the id in the list's row at the position (scrolled to and laid out). */
    protected static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** Scrolls to the last row, then drags up slowly and lets go (no fling): dragging, then idle. */
    protected static void pullUp(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        float x = list.getWidth() / 2f;
        float y = list.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] times = {0, 100, 200, 2000, 2100};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + times[i], actions[i], x, y - Math.min(i, 2) * 60, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        layout(list);
    }
}
