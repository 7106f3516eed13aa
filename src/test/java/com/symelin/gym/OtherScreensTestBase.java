package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Helpers of the tests of the drawer's screens: map screen, drawer rows, paid orders, unlocks, lists, pictures. */
public abstract class OtherScreensTestBase extends GymTestBase {

    /** Opens the map screen of the logged-in user; it loads the user into the drawer. */
    protected NavigationAty openNavigation() {
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final TextView nick = (TextView) nav.findViewById(R.id.tv_nickname);
        waitFor("drawer user", new Callable<Boolean>() {
            public Boolean call() {
                return nick.getText().length() > 0;
            }
        });
        return nav;
    }

    /** Taps the drawer row and answers the screen it starts. */
    protected static Intent tapDrawerRow(NavigationAty nav, int row) {
        RecyclerView menu = (RecyclerView) nav.findViewById(R.id.rv_drawer);
        menu.scrollToPosition(row);
        layout(menu);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(nav).getNextStartedActivity();
    }

    /** Builds the screen the intent starts, after checking that it is that screen. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** An order of the logged-in user, paid as the payment platform tells the server. */
    protected void payOrder(String orderType, float amount) throws Exception {
        Map<String, String> params = userParams();
        params.put("amount", String.valueOf(amount));
        params.put("orderType", orderType);
        String order = post("pay/alipay", params).getString("data");
        params = HttpRequestServer.getMateParams();
        params.put("out_trade_no", order.substring("out_trade_no=".length(), order.indexOf('&')));
        params.put("trade_status", "TRADE_SUCCESS");
        assertEquals("SUCCESS", post("pay/notify", params).getString("code"));
    }

    /** Unlocks the device for the logged-in user, as PayUnlockAty does. */
    protected void unlock(String deviceCode) throws Exception {
        Map<String, String> params = userParams();
        params.put("content", deviceCode);
        JSONObject answer = post("access", params);
        assertEquals(answer.toString(), "SUCCESS", answer.getString("code"));
    }

    protected Map<String, String> userParams() {
        Map<String, String> params = HttpRequestServer.getMateParams();
        params.put("userId", String.valueOf(SharedPreferencesUtils.getUserID(app, -1)));
        params.put("token", SharedPreferencesUtils.getToken(app, ""));
        return params;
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

    /** The device's media store: every picture it is asked about is the file at path. */
    public static class MediaStoreProvider extends ContentProvider {
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the view with the id in the list's row at the position (scrolled to and laid out). */
    protected static String rowText(RecyclerView list, int position, int id) {
        return text(row(list, position), id);
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void waitForCount(final RecyclerView list, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    protected static void waitForToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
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

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }
}
