/*
 * Robolectric tests for the store detail screen. The screen is reached from the first row of the
 * search list. They check that it fills its title, weather, address, distance, photo count and
 * equipment list. A photo leads to the gallery and then to a viewer dialog, and the guide bar asks
 * for confirmation before offering two map apps. For an unknown site id the screen keeps its
 * defaults and refuses both photos and guidance. Each step drains the main looper before it
 * asserts, so work the app posted has run.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symelin.gym.aty.SearchAty;
import com.symelin.gym.aty.StoreDetailAty;
import com.symelin.gym.aty.StoreGalary;
import com.symelin.gym.ui.dialog.GalaryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest extends GymTestBase {

    /** Map → search → the nearest site's row → its store screen, loaded. */
    private StoreDetailAty openNearestStore() {
        SearchAty search = openSearch();
        ((RecyclerView) search.findViewById(R.id.content_view)).getChildAt(0).performClick();
        // This takes the recorded intent off the queue, so the next call sees only later starts.
        Intent intent = shadowOf(search).getNextStartedActivity();
        // The store activity is built by hand with that intent, so it gets the same extras a real
        // launch would.
        final StoreDetailAty store = Robolectric.buildActivity(StoreDetailAty.class, intent).setup().get();
        waitFor("site detail", new Callable<Boolean>() {
            public Boolean call() {
                // Each poll advances the main looper 50 ms so posted and delayed work, such as the
                // site load, can run before the check.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // This waits for one laid-out row rather than the adapter count, so the list has
                // also been laid out.
                return ((RecyclerView) store.findViewById(R.id.content_view)).getChildCount() > 0;
            }
        });
        return store;
    }

    /** Taps the guide bar and confirms "是否开始导航", then picks one of the two map apps. */
    private static void guide(StoreDetailAty store, int app) {
        store.findViewById(R.id.guideViewBar).performClick();
        // btn_pos is the confirm button of the latest dialog, the "是否开始导航" question.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Draining the looper here lets the app-choice dialog appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("百度地图", shadowOf(choice).getItems()[0].toString());
        assertEquals("高德地图", shadowOf(choice).getItems()[1].toString());
        // An index of 0 picks the first listed app and 1 the second.
        shadowOf(choice).clickOnItem(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void siteFillsTheScreenAndEquipmentList() {
        StoreDetailAty store = openNearestStore();
        assertEquals("天府广场健身馆", store.getSupportActionBar().getTitle().toString());
        View screen = store.getWindow().getDecorView();
        assertEquals("26℃", text(screen, R.id.tv_temp));
        assertEquals("成都市锦江区人民南路一段86号", text(screen, R.id.tv_location));
        assertEquals("<1000m", text(screen, R.id.tv_distance));
        assertEquals("3张", text(screen, R.id.tv_photo_count));
        RecyclerView machines = (RecyclerView) store.findViewById(R.id.content_view);
        // The adapter count covers every row, including any that are not laid out; only row 0 is
        // read below.
        assertEquals(3, machines.getAdapter().getItemCount());
        View first = machines.getChildAt(0);
        assertEquals("跑步机", text(first, R.id.tv_name));
        assertEquals("6台", text(first, R.id.tv_count));
    }

    @Test
    public void photoOpensTheGalleryAndAPhotoTheViewer() {
        StoreDetailAty store = openNearestStore();
        store.findViewById(R.id.display_iv).performClick();
        Intent intent = shadowOf(store).getNextStartedActivity();
        StoreGalary galary = open(StoreGalary.class, intent);
        final RecyclerView grid = (RecyclerView) galary.findViewById(R.id.content_view);
        waitFor("photos", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // Exactly 3 children matches the "3张" photo count asserted on the store screen.
                return grid.getChildCount() == 3;
            }
        });
        // Row index 1 is the second photo, so the viewer shows position + 1 over the total, which
        // is "2/3".
        grid.getChildAt(1).performClick();
        Dialog viewer = ShadowDialog.getLatestDialog();
        assertTrue(viewer instanceof GalaryDialog);
        assertTrue(viewer.isShowing());
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.tvProgress)).getText().toString());
    }

    @Test
    public void guideOffersBaiduNavigationOrAmap() {
        StoreDetailAty store = openNearestStore();
        guide(store, 0);
        // The navigation intent is read from the application's shadow, not the store activity's.
        Intent navi = shadowOf(app).getNextStartedActivity();
        // The deep link carries origin and then destination, each as "lat,lng".
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals("baidumap://map/direction?origin=30.6574,104.0657&destination=30.6598,104.0633",
                navi.getDataString());

        guide(store, 1);
        // Choosing index 1 produces a toast instead of an intent.
        assertEquals("未安装高德地图", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownSiteIsRefused() {
        // the intent a search row makes, for a site the server does not know
        Intent intent = new Intent(app, StoreDetailAty.class).putExtra("siteid", 99L).putExtra("distance", 0f);
        // The activity is built directly with a site id of 99, so no search step runs.
        StoreDetailAty store = Robolectric.buildActivity(StoreDetailAty.class, intent).setup().get();
        waitToast("场馆不存在");
        // The site load failed, so the title keeps its default text.
        assertEquals("示例运动馆", store.getSupportActionBar().getTitle().toString());
        store.findViewById(R.id.display_iv).performClick();
        // A photo tap before any site data has loaded shows a toast and opens no gallery.
        assertEquals("资源还未加载成功", ShadowToast.getTextOfLatestToast());
        store.findViewById(R.id.guideViewBar).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Guidance is refused only after the confirmation button, so the dialog still appears.
        assertEquals("数据未获取成功", ShadowToast.getTextOfLatestToast());
    }
}
