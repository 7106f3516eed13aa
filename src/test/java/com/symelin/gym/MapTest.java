/*
 * Drives the map screen (NavigationAty) under Robolectric and checks what the user sees: where the
 * map is centred, which site markers appear and in what order, the popup a marker tap opens and
 * the route a navigation broadcast draws. It also covers a denied location permission, a failed
 * first fix, a failed site list and a destroyed screen. Static helpers read the map's state:
 * siteMarker picks a site's marker view out of markers(map, true), status and myLocation read
 * non-public BaiduMap state by reflection, and onScreen compares a marker's translation with the
 * map's size. Tests that tap a marker call framesAtVsync first, and locationSettingBack clears the
 * gym.location property after every test.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.domain.Site;
import com.symelin.gym.engine.BaiduMapEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends GymTestBase {
    /**
     * Runs after every test so a position set through the gym.location system property (as
     * aClosedMapScreenHearsNoMoreBroadcastsOrFixes does) cannot carry over into the next test's
     * fixes.
     */
    @After
    public void locationSettingBack() {
        System.clearProperty("gym.location");
    }

    /**
     * Scans the site markers for the one whose Site has the given id; throwing rather than
     * returning null turns a missing marker into an assertion failure naming the id, instead of a
     * NullPointerException further on.
     */
    static View siteMarker(MapView map, long id) {
        for (View v : markers(map, true)) {
            if (site(v).getId() == id) {
                return v;
            }
        }
        throw new AssertionError("no marker for site " + id);
    }

    /** Where the map looks (the stand-in keeps it in BaiduMap's package-private status). */
    static MapStatus status(MapView map) throws Exception {
        // getStatus is not public on BaiduMap, so it is looked up as a declared method and made
        // accessible before being invoked on the map's BaiduMap; renaming that method makes this
        // throw NoSuchMethodException.
        Method m = BaiduMap.class.getDeclaredMethod("getStatus");
        m.setAccessible(true);
        return (MapStatus) m.invoke(map.getMap());
    }

    /** The phone's place as the map shows it (package-private in the stand-in). */
    static LatLng myLocation(MapView map) throws Exception {
        // Reads the BaiduMap's myLocationData object, then its latitude and longitude fields, so
        // it only works once a fix has been put on the map; before that the object is null and
        // getDouble throws.
        Object data = field(BaiduMap.class, "myLocationData").get(map.getMap());
        return new LatLng(field(MyLocationData.class, "latitude").getDouble(data),
                field(MyLocationData.class, "longitude").getDouble(data));
    }

    /**
     * getDeclaredField finds only fields declared on exactly this class, not inherited ones;
     * setAccessible lets private and package-private fields be read.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Whether the marker's icon lies inside the map the user sees. */
    static boolean onScreen(View marker, MapView map) {
        // Markers are placed by translation, so (translationX, translationY) is the icon's
        // top-left corner inside the map; the whole icon must fit, e.g. x = 900 with a 100-wide
        // icon on a 960-wide map fails because 1000 > 960.
        float x = marker.getTranslationX(), y = marker.getTranslationY();
        return x >= 0 && y >= 0 && x + marker.getWidth() <= map.getWidth()
                && y + marker.getHeight() <= map.getHeight();
    }

    @Test
    public void firstFixCentresTheMapAndRelocateCentresAgain() throws Exception {
        final NavigationAty nav = openMap();
        MapView map = (MapView) nav.findViewById(R.id.bmapView);
        MapStatus first = status(map);
        assertAt(HERE, first.target);
        // the nearest site (about 350 m away) is in sight
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("nearest site in sight at zoom " + first.zoom, onScreen(siteMarker(map, 1), map));

        // a marker tap moves the map to that site; relocate brings it back, at the same zoom
        framesAtVsync();
        siteMarker(map, 3).performClick();
        // The tap centres the map exactly on site 3's coordinates, 30.669, 104.056.
        assertAt(new LatLng(30.669, 104.056), status(map).target);
        // Relocating only once the popup's posts roll means the popup is fully up, so the GONE
        // check below shows that relocating closed it.
        waitForRolling(nav);
        nav.findViewById(R.id.btn_relocate).performClick();
        assertAt(HERE, status(map).target);
        // A delta of 0 demands exactly the zoom of the first fix, not merely a close one.
        assertEquals(first.zoom, status(map).zoom, 0);
        assertEquals(View.GONE, nav.findViewById(R.id.topView).getVisibility());
    }

    @Test
    public void locationStartsOnceTheUserAllowsIt() throws Exception {
        // Both location permissions are denied before the screen is built, so its setup has to
        // request them; the request is then read back from the shadow activity.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        ShadowActivity.PermissionsRequest asked = shadowOf(nav).getLastRequestedPermission();
        assertEquals(BaiduMapEngine.REQUEST_LOCATION_PERMISSION, asked.requestCode);
        // The array starts zero-filled and PERMISSION_GRANTED is 0, so index 0 reads as granted
        // throughout; only index 1 switches between denied (-1) and granted.
        int[] results = new int[asked.requestedPermissions.length];

        // denied: nothing starts and nothing is asked again
        results[1] = PackageManager.PERMISSION_DENIED;
        nav.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, markers(map, true).size());
        // An identity check: the last request is still the very same object, so the denial set off
        // no new request.
        assertTrue(asked == shadowOf(nav).getLastRequestedPermission());

        // allowed: the first fix centres the map and brings the sites
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        results[1] = PackageManager.PERMISSION_GRANTED;
        nav.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        // 11 is the full set of sites the server lists around HERE, the same eleven ids
        // sitesAroundTheFirstFixBecomeMarkers expects.
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                return markers(map, true).size() == 11;
            }
        });
        assertAt(HERE, status(map).target);
    }

    @Test
    public void aFailedFixIsNotTakenForThePhonesPlace() throws Exception {
        // no fix can be made at first (the location setting is not there yet)
        Bundle setting = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The POSITION meta-data is taken out of the app's package info so fixes fail at first;
        // its value is kept to be put back later.
        String position = setting.getString("com.baidu.location.POSITION");
        setting.remove("com.baidu.location.POSITION");
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        // Half a second of failed fix attempts before the setting returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // the first good fix centres the map there and brings the sites around it
        setting.putString("com.baidu.location.POSITION", position);
        waitForFixAndSites(map);
        assertAt(HERE, status(map).target);
        // The first marker being site 1, the one nearest HERE, shows that the site list was asked
        // for around the good fix and not around a failed one.
        assertEquals(1, site(markers(map, true).get(0)).getId());
    }

    @Test
    public void aClosedMapScreenHearsNoMoreBroadcastsOrFixes() throws Exception {
        // This screen is set up and waits for its full site list before being destroyed, so its
        // receivers and location requests were already running.
        ActivityController<NavigationAty> closed = Robolectric.buildActivity(NavigationAty.class).setup();
        final MapView closedMap = (MapView) closed.get().findViewById(R.id.bmapView);
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                return markers(closedMap, true).size() == 11;
            }
        });
        closed.pause().stop().destroy();
        // Receivers declared inside NavigationAty have class names starting with its name (for
        // example NavigationAty$1), so none may stay registered after destroy.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(w.getBroadcastReceiver().getClass().getName().startsWith(NavigationAty.class.getName()));
        }

        // the phone has moved: a new map screen sees it, the closed one is not told
        System.setProperty("gym.location", "30.70,104.10");
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        waitForFixAndSites((MapView) nav.findViewById(R.id.bmapView));
        assertAt(new LatLng(30.70, 104.10), myLocation((MapView) nav.findViewById(R.id.bmapView)));
        // The destroyed screen still shows HERE: it took no fix after being closed.
        assertAt(HERE, myLocation(closedMap));
    }

    /** Lets the location client's next fixes come (one a second) until the sites are shown. */
    private static void waitForFixAndSites(final MapView map) {
        // Each check advances the clock by one second so the next fix can arrive; waitFor repeats
        // the check until all 11 markers are there.
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return markers(map, true).size() == 11;
            }
        });
    }

    @Test
    public void sitesAroundTheFirstFixBecomeMarkers() {
        NavigationAty nav = openMap();
        MapView map = (MapView) nav.findViewById(R.id.bmapView);
        List<Long> ids = new ArrayList<>();
        for (View v : markers(map, true)) {
            Site site = site(v);
            ids.add(site.getId());
            // Each marker view's tag is its Marker, which must sit exactly at the site's latitude
            // and longitude strings parsed as doubles.
            assertAt(new LatLng(Double.parseDouble(site.getLatitude()), Double.parseDouble(site.getLongitude())),
                    ((Marker) v.getTag()).getPosition());
        }
        // nearest first, as site/list orders them around the fix
        assertEquals("[1, 4, 2, 3, 5, 6, 7, 8, 9, 10, 11]", ids.toString());
        assertEquals("天府广场健身馆", site(siteMarker(map, 1)).getSiteName());
        // After a successful load the refresh button stays hidden.
        assertEquals(View.GONE, nav.findViewById(R.id.btn_refresh).getVisibility());
    }

    @Test
    public void siteListFailureShowsRefreshAndRefreshAsksAgain() {
        // the server cannot be reached
        everyRequestFails();
        // With every request failing, the screen must end up showing the refresh button, a toast
        // and no markers.
        final NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final View refresh = nav.findViewById(R.id.btn_refresh);
        waitFor("refresh button", new Callable<Boolean>() {
            public Boolean call() {
                return refresh.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("位置信息加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        assertEquals(0, markers(map, true).size());

        // Once requests work again, a tap on refresh loads all 11 sites and hides the button
        // again.
        networkBack();
        refresh.performClick();
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                return markers(map, true).size() == 11;
            }
        });
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void markerTapShowsTheStorePopupWithRollingPosts() throws Exception {
        NavigationAty nav = openMap();
        MapView map = (MapView) nav.findViewById(R.id.bmapView);
        // Must come before the tap, as the popup's pre-draw re-layout would otherwise loop without
        // end.
        framesAtVsync();
        siteMarker(map, 2).performClick();
        View top = nav.findViewById(R.id.topView);
        assertEquals(View.VISIBLE, top.getVisibility());
        assertEquals("春熙路运动中心", text(top, R.id.tv_title));
        assertEquals("25℃", text(top, R.id.tv_temp));
        assertEquals("成都市锦江区春熙路北段18号", text(top, R.id.tv_location));
        assertEquals("1.4km", text(top, R.id.tv_distance));

        // The popup's list needs at least three posts, and its first visible row a value that is
        // not blank.
        RecyclerView roll = waitForRolling(nav);
        assertTrue(roll.getAdapter().getItemCount() >= 3);
        assertFalse(text(roll.getChildAt(0), R.id.tv_value).trim().isEmpty());

        // moving the map closes it
        nav.findViewById(R.id.btn_relocate).performClick();
        assertEquals(View.GONE, top.getVisibility());
    }

    /**
     * From here frames come as on a phone, one per vsync as the clock moves: the store popup sets
     * its layout again before every frame (StoreMarkerEngine's OnPreDrawListener), which frames run
     * at once would repeat without end.
     */
    private static void framesAtVsync() {
        // Pausing the shadow Choreographer stops frames from running at once; they then follow the
        // clock, one per vsync.
        ShadowChoreographer.setPaused(true);
    }

    /** Waits until the popup's list shows the posts and has started rolling. */
    private static RecyclerView waitForRolling(NavigationAty nav) {
        // The id is rollVew as the layout declares it.
        final RecyclerView roll = (RecyclerView) nav.findViewById(R.id.rollVew);
        waitFor("posts rolling", new Callable<Boolean>() {
            public Boolean call() {
                // Each check advances the clock 100 ms; the list counts as rolling once it has an
                // adapter, at least one row and a vertical scroll offset above 0, meaning it has
                // moved.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return roll.getAdapter() != null && roll.getChildCount() > 0 && roll.computeVerticalScrollOffset() > 0;
            }
        });
        return roll;
    }

    @Test
    public void navigationBroadcastDrawsTheRoute() throws Exception {
        NavigationAty nav = openMap();
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        final LatLng target = new LatLng(30.645, 104.075);
        // The route is asked for by the com.symelin.gym.navigation broadcast carrying the target
        // LatLng as the targetLL extra.
        nav.sendBroadcast(new Intent("com.symelin.gym.navigation").putExtra("targetLL", target));
        waitFor("route", new Callable<Boolean>() {
            public Boolean call() {
                // markers(map, false) gives the markers that are not sites; the route is drawn
                // once there are exactly its two end markers.
                return markers(map, false).size() == 2;
            }
        });
        // a start marker here, an end marker at the target, both in sight
        List<View> ends = markers(map, false);
        assertAt(HERE, ((Marker) ends.get(0).getTag()).getPosition());
        assertAt(target, ((Marker) ends.get(1).getTag()).getPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(onScreen(ends.get(0), map));
        assertTrue(onScreen(ends.get(1), map));
        // To fit both ends, the map is centred exactly halfway between HERE and the target in
        // latitude and in longitude.
        assertAt(new LatLng((HERE.latitude + target.latitude) / 2, (HERE.longitude + target.longitude) / 2),
                status(map).target);

        // a route to another place replaces this one
        final LatLng other = new LatLng(30.67, 104.05);
        nav.sendBroadcast(new Intent("com.symelin.gym.navigation").putExtra("targetLL", other));
        waitFor("second route", new Callable<Boolean>() {
            public Boolean call() {
                List<View> now = markers(map, false);
                // The exact double comparison holds because the same LatLng value is passed
                // through the broadcast to the end marker.
                return ((Marker) now.get(now.size() - 1).getTag()).getPosition().latitude == other.latitude;
            }
        });
        // Still two markers, so the first route's ends were removed and not kept alongside the new
        // ones.
        assertEquals(2, markers(map, false).size());
    }
}
