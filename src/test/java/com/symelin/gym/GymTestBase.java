package com.symelin.gym;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.utils.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stub.server.GymServer;

/**
 * Starts the stand-in server at the app's server_url, grants the runtime permissions, and waits
 * for answers that arrive on RxJava's io threads.
 */
public abstract class GymTestBase {
    private static final OkHttpClient http = new OkHttpClient();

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
        Map<String, String> params = HttpRequestServer.getMateParams();
        params.put("telephone", phone);
        params.put("smsType", "SMS_LOGIN");
        assertTrue(post("validate", params).getBoolean("data"));
        params = HttpRequestServer.getMateParams();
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
}
