/*
 * Checks the app's cold start: the launch screen hands over to the map screen, and the start-up
 * registers the device with the server, reloads the config and gives the toolbar avatar room to
 * show whole. A second test sends connectivity broadcasts and checks that only a lost network is
 * toasted.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ImageButton;

import com.baidu.mapapi.map.MapView;
import com.symelin.gym.aty.LaunchAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.domain.Config;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;


@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GymTestBase {

    /**
     * MyApplication posts `device` while it starts, before any @Before runs: when this class runs
     * first, the server must already answer then (its port is the one server_url names).
     */
    @Test
    public void launchOpensTheMapScreen() {
        // ConfigHolder outlives each test, so keep the current list: a different reference later
        // proves this start replaced it, where isInit alone could still be true from an earlier
        // test.
        final List<Config> before = ConfigHolder.create().getConfigs();
        LaunchAty launch = Robolectric.buildActivity(LaunchAty.class).setup().get();
        // Runs every main-looper task due within three seconds of simulated time, so the launch
        // screen's hand-over happens without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertTrue(launch.isFinishing());

        final NavigationAty nav = open(NavigationAty.class, next);
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        // Markers are added as child views of the MapView, so any child means sites arrived.
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                return map.getChildCount() > 0;
            }
        });
        // the device the app posted at its start has the id the server gave
        waitFor("device id", new Callable<Boolean>() {
            public Boolean call() {
                return SharedPreferencesUtils.getDeviceID(app) > 0;
            }
        });
        // this start loaded the config anew
        waitFor("config", new Callable<Boolean>() {
            public Boolean call() {
                return ConfigHolder.create().getConfigs() != before && ConfigHolder.create().isInit();
            }
        });
        // The values the test server holds for these config keys.
        assertEquals("99", ConfigHolder.create().getConfigValue("DEPOSIT"));
        assertEquals("10", ConfigHolder.create().getConfigValue("CONSUME"));
        // the toolbar's avatar shows whole
        ImageButton avatar = navButton(nav);
        // An avatar button shorter than its picture would crop it.
        assertTrue(avatar.getHeight() >= avatar.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void lostNetworkIsToasted() {
        // The shadow lets the test choose the active network the app's receiver sees.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // a network coming back says nothing
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so idling runs the receiver.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric resets toasts between tests, so null means this broadcast showed none.
        assertNull(ShadowToast.getTextOfLatestToast());

        // No active network reads as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络连接已断开，请检查您的网络", ShadowToast.getTextOfLatestToast());
    }
}
