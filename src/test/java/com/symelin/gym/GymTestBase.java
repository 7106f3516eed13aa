package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.ScanAty;
import com.symelin.gym.aty.SearchAty;
import com.symelin.gym.domain.Site;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.utils.SharedPreferencesUtils;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.plugins.RxJavaPlugins;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stub.server.GymServer;

/**
 * Starts the stand-in server at the app's server_url, grants the runtime permissions, and waits
 * for answers that arrive on RxJava's io threads. Also the helpers several test classes share.
 */
public abstract class GymTestBase {
    private static final OkHttpClient http = new OkHttpClient();
    /** Where the location stand-in puts the phone (manifest meta-data). */
    static final LatLng HERE = new LatLng(30.6574, 104.0657);

    protected Application app;

    /** Serves at the port of the app's server_url before MyApplication posts its device. */
    @BeforeClass
    public static void startServer() throws Exception {
        String config = new String(Files.readAllBytes(Paths.get("src/main/res/values/config.xml")),
                StandardCharsets.UTF_8);
        Matcher port = Pattern.compile("localhost:(\\d+)").matcher(config);
        assertTrue(port.find());
        GymServer.startOnce(Integer.parseInt(port.group(1)));
    }

    @Before
    public void setUpApp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        // the holder is a process-wide singleton: start every test logged out
        UserHolder.create().setUser(null);
    }

    /** Every request the app makes fails, as OkHttp fails without a connection, until networkBack. */
    protected static void everyRequestFails() {
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable o) {
                return o instanceof ObservableFromCallable
                        ? Observable.error(new ConnectException("Failed to connect to localhost")) : o;
            }
        });
    }

    /** Every request the app makes gets this answer instead of the server's, until networkBack. */
    protected static void everyRequestAnswers(final String contentType, final String body) {
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable o) {
                return o instanceof ObservableFromCallable
                        ? Observable.just(ResponseBody.create(MediaType.parse(contentType), body)) : o;
            }
        });
    }

    /** Requests reach the server again. */
    @After
    public void networkBack() {
        RxJavaPlugins.setOnObservableAssembly(null);
    }

    /** Runs the main looper until the condition holds (network answers are posted to it). */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }

    /** Posts a signed form to the stand-in server, as the app does, and returns the answer. */
    protected JSONObject post(String path, Map<String, String> params) throws Exception {
        params.put("sign", HttpRequestServer.getSignedValues(params));
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        Request request = new Request.Builder().url(app.getString(R.string.server_url) + path)
                .post(form.build()).build();
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Logs the phone in with the code the server sent and stores the login as LoginAty does, then
     * loads the user into UserHolder as NavigationAty does at start.
     */
    protected User login(String phone) throws Exception {
        Map<String, String> params = HttpRequestServer.getMetaParams();
        params.put("telephone", phone);
        params.put("smsType", "SMS_LOGIN");
        assertTrue(post("validate", params).getBoolean("data"));
        params = HttpRequestServer.getMetaParams();
        params.put("username", phone);
        params.put("validateCode", GymServer.smsCode(phone));
        params.put("deviceId", "0");
        JSONObject data = post("auth/login", params).getJSONObject("data");
        SharedPreferencesUtils.saveUserStatus(app, data.getString("token"),
                data.getJSONObject("user").getInt("id"));
        SharedPreferencesUtils.saveLoginStatus(app, true);
        UserHolder.create().requestUserInfo(app, null);
        waitFor("user info", new Callable<Boolean>() {
            public Boolean call() {
                return UserHolder.create().getUser() != null;
            }
        });
        return UserHolder.create().getUser();
    }

    /** The logged-in user's params, as the app sends them. */
    protected Map<String, String> userParams() {
        Map<String, String> p = HttpRequestServer.getMetaParams();
        p.put("userId", "" + SharedPreferencesUtils.getUserID(app, -1));
        p.put("token", SharedPreferencesUtils.getToken(app, ""));
        return p;
    }

    /** The payment platform's notify for an order (key out_trade_no or prepayid). */
    protected void notifyPaid(String key, String value) throws Exception {
        Map<String, String> p = HttpRequestServer.getMetaParams();
        p.put(key, value);
        p.put("trade_status", "TRADE_SUCCESS");
        assertTrue(post("pay/notify", p).getBoolean("data"));
    }

    /** Sets up the account: an order of the logged-in user made and paid outside the app. */
    protected void paidOrder(String orderType, int amount) throws Exception {
        Map<String, String> p = userParams();
        p.put("amount", amount + "");
        p.put("orderType", orderType);
        String order = post("pay/alipay", p).getString("data");
        notifyPaid("out_trade_no", order.substring("out_trade_no=".length(), order.indexOf('&')));
    }

    /** The map screen of a logged-in user, once the drawer shows the user (not its "未登录"). */
    protected static NavigationAty openNavigation() {
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final TextView nick = (TextView) nav.findViewById(R.id.tv_nickname);
        waitFor("drawer user", new Callable<Boolean>() {
            public Boolean call() {
                return nick.getText().toString().startsWith("用户");
            }
        });
        return nav;
    }

    /** Taps the drawer row and answers the screen it starts. */
    protected static Intent tapDrawerRow(NavigationAty nav, int row) {
        row((RecyclerView) nav.findViewById(R.id.rv_drawer), row).performClick();
        return shadowOf(nav).getNextStartedActivity();
    }

    /** The toolbar's navigation button (the avatar). */
    static ImageButton navButton(NavigationAty nav) {
        Toolbar toolbar = (Toolbar) nav.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }

    /** Lets the drawer's slide run to its end (a drawn frame would call computeScroll). */
    static boolean drawerOpen(NavigationAty nav) {
        DrawerLayout drawer = (DrawerLayout) nav.findViewById(R.id.drawer_layout);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.isDrawerOpen(Gravity.START);
    }

    /** Starts the map screen and waits until the first fix has brought the sites. */
    static NavigationAty openMap() {
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final MapView map = (MapView) nav.findViewById(R.id.bmapView);
        waitFor("site markers", new Callable<Boolean>() {
            public Boolean call() {
                return markers(map, true).size() == 11;
            }
        });
        return nav;
    }

    /** The marker views on the map: those carrying a Site, or the others. */
    static List<View> markers(MapView map, boolean sites) {
        List<View> found = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            Object tag = map.getChildAt(i).getTag();
            if (tag instanceof Marker && (site(map.getChildAt(i)) != null) == sites) {
                found.add(map.getChildAt(i));
            }
        }
        return found;
    }

    static Site site(View marker) {
        Marker m = (Marker) marker.getTag();
        return m.getExtraInfo() == null ? null : (Site) m.getExtraInfo().getSerializable("site");
    }

    static void assertAt(LatLng expected, LatLng actual) {
        assertEquals(expected.latitude, actual.latitude, 1e-5);
        assertEquals(expected.longitude, actual.longitude, 1e-5);
    }

    /** The map screen's search button, after the first fix: SearchAty lists the sites around, ten a page. */
    static SearchAty openSearch() {
        NavigationAty nav = openMap();
        shadowOf(nav).clickMenuItem(R.id.action_search);
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertStarted(SearchAty.class, intent);
        assertAt(HERE, (LatLng) intent.getExtras().getParcelable("location"));
        SearchAty search = Robolectric.buildActivity(SearchAty.class, intent).setup().get();
        waitForRows(search, 10);
        return search;
    }

    /** Waits until the search list shows that many rows (footer included) and is laid out. */
    static RecyclerView waitForRows(SearchAty search, final int rows) {
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.content_view);
        waitFor(rows + " rows", new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return list.getAdapter().getItemCount() == rows && (rows == 0 || list.getChildCount() > 0);
            }
        });
        return list;
    }

    /** The scanner's camera sees the code's QR picture; its result goes back to the caller as Android would. */
    protected static void scanCode(ScanAty scanner, String code, Activity caller, Intent scanIntent) {
        for (Fragment f : scanner.getSupportFragmentManager().getFragments()) {
            if (f instanceof CaptureFragment) {
                ((CaptureFragment) f).handleDecode(CodeUtils.createImage(code, 300, 300, null));
            }
        }
        assertTrue(scanner.isFinishing());
        shadowOf(caller).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** Builds the screen the intent starts, after checking that it is that screen. */
    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertStarted(screen, intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Waits for the next screen started (the started list is the app's, whichever context asks). */
    protected static Intent waitStarted(final ContextWrapper from) {
        final Intent[] next = new Intent[1];
        waitFor("next screen", new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    protected static void waitToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void waitText(final View root, final int id, final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(root, id));
            }
        });
    }

    protected static void waitForCount(final RecyclerView list, final int count) {
        waitFor(count + " rows", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    /** The row at the list's adapter position, scrolled to and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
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
}
