/*
 * Logs in through the test server, taps drawer rows 5 and 6 of the map screen, and checks the
 * screens they start: the tutorial list and one tutorial, then the about page with its phone and
 * website links. Robolectric only records started intents, so each test builds the next screen
 * from the intent it captured. Content comes from the server on background threads, so each check
 * first waits until the main looper has shown it. The last test builds three screens directly,
 * with no intent.
 */
package com.symelin.gym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.aty.AboutUsAty;
import com.symelin.gym.aty.FitnessAty;
import com.symelin.gym.aty.FitnessDetailAty;
import com.symelin.gym.aty.ImageControlAty;
import com.symelin.gym.aty.PayDetail;
import com.symelin.gym.aty.UserGuideAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

/** Drawer rows 5 (fitness guide) and 6 (about us), and the screens nothing opens. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends OtherScreensTestBase {

    @Test
    public void fitnessGuideListsTutorialsAndShowsOne() throws Exception {
        // The stored token and the loaded user let openNavigation's wait for a logged-in drawer
        // succeed.
        login("13980000011");
        FitnessAty guide = open(FitnessAty.class, tapDrawerRow(openNavigation(), 5));
        RecyclerView list = (RecyclerView) guide.findViewById(R.id.content_view);
        // The list fills in after the server answers, so wait for all three rows; before that no
        // view holder exists for rowText to read.
        waitForCount(list, 3);
        assertEquals("热身：五分钟全身激活", rowText(list, 0, R.id.tv_title));
        assertEquals("2017-06-20", rowText(list, 0, R.id.tv_time));
        assertEquals("哑铃卧推的正确姿势", rowText(list, 2, R.id.tv_title));

        // row() scrolls and lays out first so the view holder exists; the click only records the
        // next intent in the shadow.
        row(list, 0).performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        // Keep the controller: the pause and resume below drive this screen's lifecycle.
        ActivityController<FitnessDetailAty> controller = Robolectric.buildActivity(FitnessDetailAty.class, intent).setup();
        FitnessDetailAty detail = controller.get();
        assertEquals("热身：五分钟全身激活", detail.getSupportActionBar().getTitle().toString());
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.content);
        // The child indexes used below depend on this order.
        assertEquals(5, content.getChildCount()); // date, video, text, image, text
        assertEquals("2017-06-20", childText(content, 0));
        ViewGroup player = (ViewGroup) content.getChildAt(1);
        assertEquals("热身：五分钟全身激活\n▶ 播放", childText(player, 0));
        assertEquals("开始训练前先做五分钟热身：原地小跑、开合跳、手臂绕环，各一分钟。", childText(content, 2));
        final ImageView image = (ImageView) content.getChildAt(3);
        // The picture loads asynchronously; waitFor idles the main looper until the drawable is
        // set.
        waitFor("tutorial image", new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertEquals("最后两分钟做动态拉伸，重点活动髋部和肩部。", childText(content, 4));

        // Tapping the player switches its label from the play prompt to the playing text.
        player.performClick();
        assertEquals("热身：五分钟全身激活\n播放中", childText(player, 0));
        controller.pause(); // leaving the screen stops the video
        assertEquals("热身：五分钟全身激活\n▶ 播放", childText(player, 0));
        // Back is then pressed on a resumed screen.
        controller.resume();
        detail.onBackPressed(); // no full screen to leave: back closes the screen
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aboutUsShowsTheConfigAndOpensPhoneAndWebsite() throws Exception {
        login("13980000012");
        AboutUsAty about = open(AboutUsAty.class, tapDrawerRow(openNavigation(), 6));
        final TextView phone = (TextView) about.findViewById(R.id.tvTel);
        // The phone text stays empty until the config arrives, so it signals that every field
        // below is filled.
        waitFor("config", new Callable<Boolean>() {
            public Boolean call() {
                return phone.getText().length() > 0;
            }
        });
        // text() searches from the decor view, so any view in the window can be found by id.
        ViewGroup root = (ViewGroup) about.getWindow().getDecorView();
        assertEquals("028-86661234", phone.getText().toString());
        assertEquals("自助健身馆：扫码开门，按次付费，随到随练。", text(root, R.id.tv_info));
        assertEquals("成都市锦江区人民南路一段86号", text(root, R.id.tvAddress));
        assertEquals("www.example.com", text(root, R.id.tvWebsite));
        assertEquals("v1.0", text(root, R.id.tv_version));

        // without the call permission a tap asks for it and calls nothing
        about.findViewById(R.id.phone_bar).performClick();
        // Robolectric records the permission request as a started activity with this action, and
        // the shadow keeps the requested permissions.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                shadowOf(about).getNextStartedActivity().getAction());
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE},
                shadowOf(about).getLastRequestedPermission().requestedPermissions);
        // Granted on the application, so the next tap places the call instead of asking again.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        about.findViewById(R.id.phone_bar).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number from the config, prefixed with tel:.
        assertEquals("tel:028-86661234", call.getDataString());
        about.findViewById(R.id.tvWebsite).performClick();
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.example.com", web.getDataString());
    }

    @Test
    public void screensNothingOpensStillOpenWithTheirLayouts() {
        // Built with no intent; setup() runs create, start and resume.
        UserGuideAty guide = Robolectric.buildActivity(UserGuideAty.class).setup().get();
        assertEquals("用户指南", guide.getSupportActionBar().getTitle().toString());
        PayDetail detail = Robolectric.buildActivity(PayDetail.class).setup().get();
        assertEquals("明细", detail.getSupportActionBar().getTitle().toString());
        assertNotNull(detail.findViewById(R.id.content_view));
        ImageControlAty images = Robolectric.buildActivity(ImageControlAty.class).setup().get();
        // With an empty intent the photo counter reads 1/1.
        assertEquals("1/1", ((TextView) images.findViewById(R.id.photo_progress)).getText().toString());
    }

    /**
     * A child that is not a TextView throws ClassCastException, which fails the test.
     */
    private static String childText(ViewGroup parent, int index) {
        return ((TextView) parent.getChildAt(index)).getText().toString();
    }
}
