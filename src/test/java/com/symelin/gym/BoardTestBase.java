package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;

import com.symelin.gym.aty.MyBoardAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.engine.net.HttpRequestServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.GymServer;

/** Opens the board the way the user does (drawer row 2 of the map screen); sets up posts on the server. */
public abstract class BoardTestBase extends GymTestBase {
    protected NavigationAty nav;
    protected MyBoardAty board;
    protected RecyclerView list;
    private Intent boardIntent;

    /** Starts the map screen, taps the drawer's row 2 (留言信息) and builds the board with the started intent. */
    protected MyBoardAty openBoard() {
        nav = openNavigation();
        boardIntent = tapDrawerRow(nav, 2);
        assertStarted(MyBoardAty.class, boardIntent);
        return reopenBoard();
    }

    /** Builds the board again from the drawer's intent (a fresh load from the server). */
    protected MyBoardAty reopenBoard() {
        // On a phone the first frame (which switches the spinner on) comes before the network's answer; the
        // in-process server answers sooner, so its answer is held until the screen is up.
        synchronized (serverStore()) {
            board = Robolectric.buildActivity(MyBoardAty.class, boardIntent).setup().get();
            settle();
        }
        list = (RecyclerView) board.findViewById(R.id.content_view);
        waitFor("board rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(0) != null;
            }
        });
        return board;
    }

    /** The stand-in server answers nothing while the caller holds this (it serves under its store's lock). */
    protected static Object serverStore() {
        try {
            Field store = GymServer.class.getDeclaredField("store");
            store.setAccessible(true);
            return store.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets posted work, layout and short animations run. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger drag from fromY to toY inside the view, held still at the end so it does not fling. */
    protected static void drag(View v, float fromY, float toY) {
        long down = SystemClock.uptimeMillis(), t = down;
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 20; i++) {
            t += 20;
            v.dispatchTouchEvent(MotionEvent.obtain(down, t, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(down, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
        settle();
    }

    /**
     * Pulls the list down. The spinner's animation, at whose end the refresh starts, runs as on a phone: in
     * frames the display draws (Robolectric's own animation runner never ends a view's animation).
     */
    protected static void pullDown(View refreshLayout) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            drag(refreshLayout, 20, 600);
            frames(refreshLayout.getRootView());
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Draws the screen for a second of frames, stamping each frame's time as ViewRootImpl does. */
    private static void frames(View root) {
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            Field attachInfo = View.class.getDeclaredField("mAttachInfo");
            attachInfo.setAccessible(true);
            Object info = attachInfo.get(root);
            Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
            drawingTime.setAccessible(true);
            for (int i = 0; i < 60; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                drawingTime.setLong(info, SystemClock.uptimeMillis());
                root.draw(new Canvas(screen));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        settle();
    }

    /** Taps the item of the popup menu that is showing (the newest window). */
    protected static void tapPopupItem(String title) {
        settle();
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemAtPosition(i).toString().equals(title)) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Posts for the logged-in user straight to the server (set-up, not the job under test): pairs are key, value, ... */
    protected void serverPost(String path, String... pairs) throws Exception {
        Map<String, String> p = userParams();
        for (int i = 0; i < pairs.length; i += 2) {
            p.put(pairs[i], pairs[i + 1]);
        }
        assertEquals("SUCCESS", post(path, p).getString("code"));
    }

    /** The server's id of the newest issue with this subject. */
    protected long issueId(String subject) throws Exception {
        Map<String, String> p = HttpRequestServer.getMetaParams();
        p.put("pageIndex", "1");
        p.put("pageSize", "1000");
        p.put("sign", HttpRequestServer.getSignedValues(p));
        StringBuilder url = new StringBuilder(app.getString(R.string.server_url)).append("issue/list?");
        for (Map.Entry<String, String> e : p.entrySet()) {
            url.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url.toString()).build()).execute()) {
            JSONArray issues = new JSONObject(r.body().string()).getJSONObject("data").getJSONArray("domains");
            for (int i = 0; i < issues.length(); i++) {
                if (issues.getJSONObject(i).getString("subject").equals(subject)) {
                    return issues.getJSONObject(i).getLong("id");
                }
            }
        }
        throw new AssertionError("no issue " + subject);
    }
}
