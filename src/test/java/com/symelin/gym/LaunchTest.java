package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.symelin.gym.aty.LaunchAty;
import com.symelin.gym.aty.NavigationAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends GymTestBase {

    @Test
    public void launchOpensTheMapScreen() {
        LaunchAty launch = Robolectric.buildActivity(LaunchAty.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(NavigationAty.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());

        final NavigationAty nav = Robolectric.buildActivity(NavigationAty.class, next).setup().get();
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                return map.getChildCount() > 0;
            }
        });
    }
}
