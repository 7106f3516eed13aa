/*
 * Robolectric tests of the profile screen that is opened from the map screen's drawer. Each test
 * logs in with its own phone number through openProfile. That helper opens the navigation screen,
 * taps the drawer head and builds UserInfoAty from the intent the tap started. The navigation
 * screen and that start are kept in fields, so a test can later hand the profile's result back to
 * the map screen or open the profile again. Sub-screens, picker dialogs and the gallery, crop and
 * camera intents are driven by taking each started intent, opening or faking it, and passing a
 * result back with receiveResult.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import com.symelin.gym.aty.ChangePhoneAty;
import com.symelin.gym.aty.EditAty;
import com.symelin.gym.aty.LoginAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.UserInfoAty;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stub.server.GymServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends GymTestBase {
    /**
     * The map screen from the latest openProfile call. Tests use it to receive the profile's
     * result and to tap the drawer head again.
     */
    private NavigationAty nav;
    /**
     * The for-result start of the profile. Its intent is the request key that nav.receiveResult
     * needs, and it is also the intent used to rebuild UserInfoAty as if after process death.
     */
    private ShadowActivity.IntentForResult profileStart;

    /** A returning user starts the map screen, opens the drawer and taps its head. */
    private UserInfoAty openProfile(String phone) throws Exception {
        login(phone);
        // The held user is cleared after login, so the screens under test start without an
        // in-memory user and have to obtain one themselves.
        UserHolder.create().setUser(null);
        nav = openNavigation();
        navButton(nav).performClick();
        // The head view is only tapped once the drawer is confirmed open, so a layout that fails
        // to open it fails here and not at the tap.
        assertTrue(drawerOpen(nav));
        nav.findViewById(R.id.head).performClick();
        profileStart = shadowOf(nav).getNextStartedActivityForResult();
        // The profile is opened with the very intent the drawer started, so it sees the same
        // extras the real start would carry.
        return open(UserInfoAty.class, profileStart.intent);
    }

    /**
     * Fills a w by h ARGB bitmap with one colour and writes it as a JPEG at quality 90. It uses
     * uri.getPath() as a file path, so only file Uris work. The sizes are chosen to tell outputs
     * apart: the picked image is 800x600 and the crop output is 600x600, so a decoded width of 600
     * means the cropped one is shown.
     */
    private static void writeJpeg(Uri uri, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(new File(uri.getPath()));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** The device's media scanner, asked for the camera's output file; it answers the file's Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any method by wrapping arg, taken as a path, into a file Uri under EXTRA_STREAM.
         * Once registered under MediaStore.AUTHORITY, a lookup of the camera's output file gets
         * that file's own Uri back.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        /**
         * onCreate returns true so the provider counts as loaded. The query and write methods
         * return null or 0 because the test only reaches call.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void nicknameIsEditedAndBadNamesAreRefused() throws Exception {
        UserInfoAty info = openProfile("13950000011");
        // The expected default nickname ends with the phone's last four digits: 13950000011 gives
        // 用户0011.
        assertEquals("用户0011", text(info.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("13950000011", text(info.getWindow().getDecorView(), R.id.tv_phone));

        info.findViewById(R.id.user_name).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        EditAty edit = open(EditAty.class, started.intent);
        EditText name = (EditText) edit.findViewById(R.id.etUserName);
        Button save = (Button) edit.findViewById(R.id.btnEdit);
        assertEquals("用户0011", name.getText().toString());
        assertTrue(save.isEnabled());
        // A space counts as an illegal character: save is disabled and the alert text appears.
        name.setText("ab cd");
        assertFalse(save.isEnabled());
        assertEquals("请不要输入非法字符！", text(edit.getWindow().getDecorView(), R.id.tv_alert));
        // An empty name also disables save, without any alert being checked.
        name.setText("");
        assertFalse(save.isEnabled());
        // Thirteen characters are over the limit. The counter shows 13个字符 and save stays disabled.
        name.setText("一二三四五六七八九十一二三");
        assertFalse(save.isEnabled());
        assertEquals("13个字符", text(edit.getWindow().getDecorView(), R.id.tv_count));
        // CJK characters, an underscore and a digit are all accepted, and the alert is cleared
        // again.
        name.setText("新昵称_1");
        assertTrue(save.isEnabled());
        assertEquals("", text(edit.getWindow().getDecorView(), R.id.tv_alert));
        save.performClick();
        // Saving only finishes the editor with RESULT_OK. The profile applies the new name when it
        // receives that result at the next step.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        // The name is sent to the server and shown from its answer, so the test waits instead of
        // asserting at once.
        waitText(info.getWindow().getDecorView(), R.id.tv_name, "新昵称_1");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // the map screen shows the name the server answered
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        shadowOf(nav).receiveResult(profileStart.intent, Activity.RESULT_OK, null);
        assertEquals("新昵称_1", text(nav.getWindow().getDecorView(), R.id.tv_nickname));
    }

    @Test
    public void birthdayHeightAndWeightArePickedAndSaved() throws Exception {
        UserInfoAty info = openProfile("13950000012");
        info.findViewById(R.id.user_barth).performClick();
        // Tapping the birthday row opens a dialog with month and day pickers. Month 3 and day 15
        // are shown as 3月15日.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.monthPicker)).setValue(3);
        ((NumberPicker) dialog.findViewById(R.id.dayPicker)).setValue(15);
        dialog.findViewById(R.id.tvChose).performClick();
        waitText(info.getWindow().getDecorView(), R.id.tv_birth, "3月15日");

        info.findViewById(R.id.user_height).performClick();
        dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numPicker);
        // The height picker opens at 120 and the weight picker at 170 when the fresh user has no
        // value stored.
        assertEquals(120, picker.getValue());
        picker.setValue(175);
        dialog.findViewById(R.id.tvChose).performClick();
        // Each value is saved through the server before the row shows it, so every check waits.
        waitText(info.getWindow().getDecorView(), R.id.tv_height, "175cm");

        info.findViewById(R.id.user_weight).performClick();
        dialog = ShadowDialog.getLatestDialog();
        picker = (NumberPicker) dialog.findViewById(R.id.numPicker);
        assertEquals(170, picker.getValue());
        picker.setValue(65);
        dialog.findViewById(R.id.tvChose).performClick();
        waitText(info.getWindow().getDecorView(), R.id.tv_weight, "65kg");

        // the saved height is where the picker opens next time
        info.findViewById(R.id.user_height).performClick();
        // Reopening the height dialog shows the saved 175, not the default 120.
        assertEquals(175, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numPicker)).getValue());
        assertEquals("3月15日", UserHolder.create().getUser().getBirthday());

        // brought back after the app's process was gone, the screen holds no user until it is fetched
        UserHolder.create().setUser(null);
        // The activity is rebuilt from the original start intent with no user held. It must fetch
        // the user before the weight row can show 65kg.
        UserInfoAty restored = Robolectric.buildActivity(UserInfoAty.class, profileStart.intent).setup().get();
        waitText(restored.getWindow().getDecorView(), R.id.tv_weight, "65kg");
        restored.findViewById(R.id.user_weight).performClick();
        // The weight picker opens at 65, so the fetched user, not the default, feeds the dialog.
        assertEquals(65, ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.numPicker)).getValue());
    }

    @Test
    public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
        final UserInfoAty info = openProfile("13950000013");
        // The avatar row opens a chooser. Item 1 is the gallery and item 0 is the camera.
        info.findViewById(R.id.user_profit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked file lives in the app's cache directory, and writeJpeg fills it before the
        // gallery result is delivered.
        Uri picked = Uri.fromFile(new File(info.getCacheDir(), "picked.jpg"));
        writeJpeg(picked, 800, 600, Color.RED);
        // A gallery result carries the chosen image as the intent's data.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // the crop app writes its output where it was asked to
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        // The crop request takes the picked Uri as data and names its output through EXTRA_OUTPUT.
        // The test writes the 600x600 crop result to that Uri.
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(output, 600, 600, Color.BLUE);
        // an upload the server refuses says why and ends the wait
        everyRequestAnswers("application/json", "{\"code\":\"FAIL\",\"data\":\"文件过大\"}");
        // A crop result with null data starts the upload of the output file. The refusal's message
        // is toasted and the progress dialog is dismissed.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitToast("文件过大");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With the network back, the same crop result is delivered again and this time the upload
        // succeeds.
        networkBack();
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
        waitToast("修改成功");
        String avatar = UserHolder.create().getUser().getAvatar();
        // The new avatar is a relative path under files/upload_. The head view's tag joins the
        // server_url string and that path.
        assertTrue(avatar, avatar.startsWith("files/upload_"));
        assertEquals(app.getString(R.string.server_url) + avatar, info.findViewById(R.id.iv_head).getTag());
        final ImageView head = (ImageView) info.findViewById(R.id.iv_head);
        // The image loads asynchronously, and a width of 600 proves the cropped image is shown,
        // not the 800-wide pick.
        waitFor("uploaded avatar shown", new Callable<Boolean>() {
            public Boolean call() {
                return ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 600;
            }
        });

        // a photo taken with the camera goes to the crop the same way
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        info.findViewById(R.id.iv_head).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera writes to the Uri passed in EXTRA_OUTPUT, and its result carries no data, so
        // the app has to use the Uri it chose.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(photo, 640, 480, Color.GREEN);
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The next crop request gets the photo's Uri as its data, as the gallery pick did.
        assertEquals(photo, shadowOf(info).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void phoneIsChangedWithTheCode() throws Exception {
        final UserInfoAty info = openProfile("13950000014");
        info.findViewById(R.id.user_phone).performClick();
        ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
        final ChangePhoneAty change = open(ChangePhoneAty.class, started.intent);
        // A second number in the same range. The server has to send it a code before the change
        // can be checked.
        String phone = "13950000015";
        ((EditText) change.findViewById(R.id.et_phone)).setText(phone);
        change.findViewById(R.id.btn_verify).performClick();
        waitToast("验证获取成功");
        EditText code = (EditText) change.findViewById(R.id.et_verify);
        Button check = (Button) change.findViewById(R.id.btn_check_phone);
        // A wrong code is rejected with a toast and leaves the screen open.
        code.setText("12345");
        check.performClick();
        waitToast("验证码错误");
        assertFalse(change.isFinishing());

        // GymServer.smsCode(phone) returns the code the server issued for this number.
        code.setText(GymServer.smsCode(phone));
        check.performClick();
        // Verification goes to the server, so the screen finishes asynchronously and the test
        // polls for it.
        waitFor("phone changed", new Callable<Boolean>() {
            public Boolean call() {
                return change.isFinishing();
            }
        });
        assertEquals("更改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The change screen's result intent is passed to the profile, which shows the new number
        // right away.
        shadowOf(info).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals(phone, text(info.getWindow().getDecorView(), R.id.tv_phone));

        // opened again from the drawer, the profile still shows the new number
        nav.findViewById(R.id.head).performClick();
        UserInfoAty again = open(UserInfoAty.class, shadowOf(nav).getNextStartedActivityForResult().intent);
        assertEquals(phone, text(again.getWindow().getDecorView(), R.id.tv_phone));
    }

    @Test
    public void exitLogsOutAndLocksTheDrawer() throws Exception {
        UserInfoAty info = openProfile("13950000016");
        // While logged in, the suspension view is visible and the drawer head carries a tag.
        assertEquals(View.VISIBLE, nav.findViewById(R.id.suspensionView).getVisibility());
        assertTrue(nav.findViewById(R.id.iv_head).getTag() != null);
        info.findViewById(R.id.btn_exit).performClick();
        // The negative button only closes the dialog: the screen stays open and the login flag is
        // still set.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_nega).performClick();
        assertFalse(info.isFinishing());
        assertTrue(SharedPreferencesUtils.getLoginStatus(app, false));
        info.findViewById(R.id.btn_exit).performClick();
        // Confirming finishes with RESULT_LOGOUT and clears the login flag, the token and the held
        // user before the map screen hears of it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertTrue(info.isFinishing());
        assertEquals(UserInfoAty.RESULT_LOGOUT, shadowOf(info).getResultCode());
        assertFalse(SharedPreferencesUtils.getLoginStatus(app, false));
        assertEquals("", SharedPreferencesUtils.getToken(app, ""));
        assertEquals(null, UserHolder.create().getUser());

        // The main looper is drained so pending work on the finishing profile runs before nav
        // handles the result.
        shadowOf(Looper.getMainLooper()).idle();
        // On RESULT_LOGOUT the map screen toasts, locks the drawer closed, clears the head and
        // button tags and hides the suspension view.
        shadowOf(nav).receiveResult(profileStart.intent, UserInfoAty.RESULT_LOGOUT, null);
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        DrawerLayout drawer = (DrawerLayout) nav.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                drawer.getDrawerLockMode(Gravity.START));
        assertEquals(null, nav.findViewById(R.id.iv_head).getTag());
        assertEquals(null, navButton(nav).getTag());
        assertEquals(View.GONE, nav.findViewById(R.id.suspensionView).getVisibility());
        // With no user, the nav button starts LoginAty instead of opening the drawer.
        navButton(nav).performClick();
        assertStarted(LoginAty.class, shadowOf(nav).getNextStartedActivity());
    }
}
