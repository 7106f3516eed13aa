/*
 * A Robolectric test of publishing a post from the board. It logs in, opens the publish screen
 * from the board's action bar and checks the refusals for empty text, a refused upload and an
 * upload still in progress. After a successful publish, the board is given the result and must
 * reload with the new post and its picture first. The picture comes from a gallery pick that a
 * test content provider resolves to a PNG written with AWT. Throttling the upload relies on
 * holding the monitor of serverStore().
 */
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.symelin.gym.aty.PublishAcy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class PublishTest extends BoardTestBase {

    /**
     * The publish screen's action-bar custom view is its publish button.
     */
    private static void tap(final Activity screen) {
        ((PublishAcy) screen).getSupportActionBar().getCustomView().performClick();
    }

    /** A finger's tap on the middle of the view, through the screen's window. */
    private static void tapAt(Activity screen, View view) {
        // Unlike performClick, this sends a real DOWN and UP through the decor view, so hit
        // testing and touch listeners run. For a view at (100, 200) sized 80x80 in the window, the
        // events land at x=140, y=240.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            screen.getWindow().getDecorView().dispatchTouchEvent(event);
            event.recycle();
        }
        // settle runs the work the tap posted, such as showing the chooser dialog, before the test
        // looks for it.
        settle();
    }

    @Test
    public void publishWithAPictureRefreshesTheBoard() throws Exception {
        login("13970000005");
        openBoard();
        board.getSupportActionBar().getCustomView().performClick();
        ShadowActivity.IntentForResult publishIntent = shadowOf(board).getNextStartedActivityForResult();
        final PublishAcy publish = open(PublishAcy.class, publishIntent.intent);
        settle();
        tap(publish);
        // With no text the screen refuses to publish and stays open.
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());

        // the upload button offers camera or gallery; the gallery is picked
        ViewGroup bar = (ViewGroup) publish.findViewById(R.id.upload_bar);
        // The upload bar's first child is its title and its second holds the picture tiles. Its
        // first tile is the add button.
        final TextView title = (TextView) bar.getChildAt(0);
        View tile = ((ViewGroup) bar.getChildAt(1)).getChildAt(0);
        // The tile must be laid out and square. The message prints its size if it isn't.
        assertTrue("upload tile " + tile.getWidth() + "x" + tile.getHeight(),
                tile.getWidth() > 0 && tile.getHeight() == tile.getWidth());
        tapAt(publish, tile);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // An 800x600 orange PNG is written with AWT into the app's cache directory.
        File picture = new File(app.getCacheDir(), "picked.png");
        BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(Color.ORANGE);
        paint.fillRect(0, 0, 800, 600);
        ImageIO.write(image, "png", picture);
        // The path is set before the provider is registered, so a MediaStore image Uri resolves to
        // this file.
        MediaStoreProvider.path = picture.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        ((EditText) publish.findViewById(R.id.et_content)).setText("今天练了腿");
        // a picture whose upload the server refuses is taken off, so nothing is left to wait for
        final ViewGroup tiles = (ViewGroup) bar.getChildAt(1);
        everyRequestAnswers("application/json", "{\"code\":\"FAIL\",\"data\":\"文件过大\"}");
        shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // A refused picture's tile is removed, leaving only the add tile, a child count of 1.
        waitFor("refused picture taken off", new Callable<Boolean>() {
            public Boolean call() {
                return tiles.getChildCount() == 1;
            }
        });
        networkBack();
        // while the picture is still uploading, publishing is refused
        synchronized (serverStore()) {
            shadowOf(publish).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
            tap(publish);
            assertEquals("请等待图片上传完成", ShadowToast.getTextOfLatestToast());
        }
        // Once released, the upload completes and the title counts one picture out of nine.
        waitFor("upload", new Callable<Boolean>() {
            public Boolean call() {
                return title.getText().toString().equals("图片上传(1/9)");
            }
        });
        tap(publish);
        waitToast("发表成功");
        // A successful publish finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        assertTrue(publish.isFinishing());

        // the board reloads and shows the new post, with its picture, first
        shadowOf(board).receiveResult(publishIntent.intent, Activity.RESULT_OK, null);
        waitFor("board reloaded", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 0), R.id.tv_content).equals("今天练了腿");
            }
        });
        RecyclerView pictures = (RecyclerView) row(list, 0).findViewById(R.id.content_picture);
        // The new post's picture list shows exactly the one uploaded picture.
        assertEquals(1, pictures.getChildCount());
    }
}
