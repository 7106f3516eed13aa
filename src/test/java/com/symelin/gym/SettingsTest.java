/*
 * Robolectric tests of the settings screen reached through drawer row 4. They cover cleaning the
 * image cache, sending feedback with a picture, and the update check for both a newer and the
 * current version. setAvatar gives the user an avatar before the drawer opens. It uploads a
 * 64-pixel PNG to the resources endpoint with OkHttp and the app's signed meta params, then posts
 * the returned relative URL as the user's avatar. That gives the cache-size check a real file to
 * count.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.symelin.gym.aty.AdviceFbAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.SystemSettingAty;
import com.symelin.gym.engine.net.HttpRequestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Drawer row 4: settings (clean cache, feedback, check update). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends OtherScreensTestBase {

    @Test
    public void cleanCacheShowsTheSizeThenClearsIt() throws Exception {
        login("13980000021");
        // Done before the navigation screen opens, so the drawer loads the avatar into the image
        // cache.
        setAvatar(); // a picture of some KB, which the drawer loads into the image cache
        NavigationAty nav = openNavigation();
        final File cache = new File(app.getCacheDir(), "image_cache");
        final ImageView head = (ImageView) nav.findViewById(R.id.iv_head);
        // The avatar counts as cached once the head shows a 64-wide drawable and the cache holds
        // exactly one file not ending in .tmp, a finished write.
        Callable<Boolean> cached = new Callable<Boolean>() {
            public Boolean call() {
                String[] files = cache.list();
                return head.getDrawable().getIntrinsicWidth() == 64 && files != null && files.length == 1
                        && !files[0].endsWith(".tmp");
            }
        };
        waitFor("avatar shown and cached", cached);
        // The wait is repeated after the pause, so a second copy still being written can't leave a
        // .tmp file behind.
        Thread.sleep(300); // the toolbar's copy of the avatar is fetched alongside: let it land too
        waitFor("avatar cached", cached);
        SystemSettingAty settings = open(SystemSettingAty.class, tapDrawerRow(nav, 4));
        settings.findViewById(R.id.cleanCache_bar).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The dialog shows the cache size in whole KB and has to be positive. After confirming, a
        // second look must read 0KB.
        assertTrue(text(dialog, R.id.dia_msg).matches("当前缓存大小:[1-9]\\d*KB"));
        dialog.findViewById(R.id.btn_pos).performClick();
        assertEquals("清理成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        settings.findViewById(R.id.cleanCache_bar).performClick();
        assertEquals("当前缓存大小:0KB", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dia_msg));
    }

    @Test
    public void feedbackSendsTextAndPicturesAndRefusesEmptyText() throws Exception {
        login("13980000022");
        SystemSettingAty settings = open(SystemSettingAty.class, tapDrawerRow(openNavigation(), 4));
        settings.findViewById(R.id.upload_advice_bar).performClick();
        AdviceFbAty feedback = open(AdviceFbAty.class, shadowOf(settings).getNextStartedActivity());

        // Empty text is refused with a toast and the screen stays open.
        feedback.findViewById(R.id.btn_send).performClick();
        assertEquals("上报内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.editText)).setText("跑步机的扶手有点松");
        // Adds one gallery picture to the picture_upload bar before sending.
        addGalleryPicture(feedback, (ViewGroup) feedback.findViewById(R.id.picture_upload));
        feedback.findViewById(R.id.btn_send).performClick();
        waitToast("反馈成功");
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void checkUpdateOffersTheNewVersionOrSaysLatest() throws Exception {
        login("13980000023");
        SystemSettingAty settings = open(SystemSettingAty.class, tapDrawerRow(openNavigation(), 4));
        settings.findViewById(R.id.system_update_bar).performClick(); // this build is 1, the server's latest 2
        waitFor("update dialog", new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // The dialog with dia_msg is waited for, since the latest dialog may be another
                // one without that view, such as a progress dialog.
                return d.isShowing() && d.findViewById(R.id.dia_msg) != null;
            }
        });
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("新版本1.1已发布，现在需要更新吗？", text(dialog, R.id.dia_msg));
        dialog.findViewById(R.id.btn_pos).performClick();
        Intent download = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // Confirming opens the download URL with ACTION_VIEW.
        assertEquals("http://www.example.com/gym-1.1.apk", download.getDataString());

        // the installed build is the latest
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        settings.findViewById(R.id.system_update_bar).performClick();
        waitToast("当前是最新版本");
    }

    /** Uploads a picture as the profile screen does and makes it the user's avatar. */
    private void setAvatar() throws Exception {
        File picture = new File(app.getCacheDir(), "avatar.png");
        // A 64-pixel picture, the width the cache test expects from the head drawable.
        writePicture(picture, 64);
        // appid and stamp come from the meta params, and sign is computed over them, the same form
        // the app's own upload sends.
        Map<String, String> params = HttpRequestServer.getMetaParams();
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("appid", params.get("appid"))
                .addFormDataPart("stamp", params.get("stamp"))
                .addFormDataPart("sign", HttpRequestServer.getSignedValues(params))
                .addFormDataPart("file", picture.getName(), RequestBody.create(MediaType.parse("image/png"), picture))
                .build();
        Request request = new Request.Builder().url(app.getString(R.string.server_url) + "resources").post(body).build();
        String url;
        // try-with-resources closes the response. The avatar path is relativeURL from the first
        // entry of the data array.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            url = new JSONObject(response.body().string()).getJSONArray("data").getJSONObject(0).getString("relativeURL");
        }
        // The user's params with avatar replaced are posted to user/{userId}, and the answer's
        // code must be SUCCESS.
        params = userParams();
        params.put("avatar", url);
        assertEquals("SUCCESS", post("user/" + params.get("userId"), params).getString("code"));
    }
}
