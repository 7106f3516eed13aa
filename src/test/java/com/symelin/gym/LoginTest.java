/*
 * Drives the login flow end to end against the test server: asking for an SMS code, the countdown,
 * the rules checkbox gating the login button, then the stored token, user id and device id, and
 * the drawer the result fills. Logged out, the report and start buttons ask for login, and a wrong
 * code leaves the user logged out. A login stored in preferences reloads the user when the map
 * screen starts, and a token the server refuses clears the login and opens the login screen again.
 * setUpApp clears UserHolder before each test, so every test starts logged out.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.symelin.gym.aty.LoginAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;
import com.symelin.gym.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.server.GymServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends GymTestBase {

    @Test
    public void avatarOpensLoginAndLoginFillsTheDrawer() throws Exception {
        // Built logged out, since setUpApp empties the user holder.
        final NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        // let the start-up upload (MyApplication) settle, then forget the device as if it had failed
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end
                && !SharedPreferencesUtils.getHasUploadDevice(app); ) {
            // Polls for up to two seconds, until the start-up upload sets its flag.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Clearing app_info drops the device flag and id, so the device id checked after login
        // must come from the login itself.
        app.getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().clear().commit();

        // With no user, the avatar starts login for a result, here with request code 1.
        navButton(nav).performClick();
        ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        final LoginAty login = open(LoginAty.class, started.intent);
        final String phone = "13950000001";
        final Button verify = (Button) login.findViewById(R.id.btn_verify);
        Button loginBtn = (Button) login.findViewById(R.id.btn_chick_login);
        ((EditText) login.findViewById(R.id.et_phone)).setText(phone);
        // Eleven digits enable the code button; the second test shows ten digits leave it
        // disabled.
        assertTrue(verify.isEnabled());
        verify.performClick();
        waitToast("验证获取成功");
        // The button stays disabled while the countdown rewrites its text to end with the seconds
        // suffix.
        assertFalse(verify.isEnabled());
        waitFor("countdown", new Callable<Boolean>() {
            public Boolean call() {
                return verify.getText().toString().endsWith("秒");
            }
        });

        ((EditText) login.findViewById(R.id.et_verify)).setText(GymServer.smsCode(phone));
        CheckBox rule = (CheckBox) login.findViewById(R.id.cb_rule);
        // With a code entered and the rules box checked, login is enabled; unchecking the box
        // disables it again.
        assertTrue(loginBtn.isEnabled());
        rule.setChecked(false);
        assertFalse(loginBtn.isEnabled());
        rule.setChecked(true);
        assertTrue(loginBtn.isEnabled());
        loginBtn.performClick();
        // Login answers asynchronously; the screen finishes only after a successful login.
        waitFor("login", new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(login).getResultCode());
        // Login registered the device again after its record was cleared above.
        assertTrue(SharedPreferencesUtils.getDeviceID(app) > 0);
        assertTrue(SharedPreferencesUtils.getLoginStatus(app, false));
        assertEquals(UserHolder.create().getUser().getId(), SharedPreferencesUtils.getUserID(app, -1));
        assertFalse(SharedPreferencesUtils.getToken(app, "").isEmpty());

        // Robolectric does not deliver results between activities, so the login's result code is
        // handed to the map screen by hand.
        shadowOf(nav).receiveResult(started.intent, 1, null);
        // drawerOpen runs the slide to its end; the result handler opens the drawer.
        assertTrue(drawerOpen(nav));
        DrawerLayout drawer = (DrawerLayout) nav.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        View root = nav.getWindow().getDecorView();
        // In both tests that check it, the nickname ends with the phone's last four digits:
        // 13950000001 gives 0001.
        assertEquals("用户0001", text(root, R.id.tv_nickname));
        assertEquals("信用值" + UserHolder.create().getUser().getAccount().getCreditPoint(), text(root, R.id.tv_credit));
        // Server URL plus the user's avatar path; the toolbar button and the drawer header both
        // carry it as their tag.
        String avatar = app.getString(R.string.server_url) + UserHolder.create().getUser().getAvatar();
        assertEquals(avatar, navButton(nav).getTag());
        assertEquals(avatar, nav.findViewById(R.id.iv_head).getTag());
    }

    @Test
    public void loggedOutButtonsAskForLoginAndAWrongCodeIsRefused() {
        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        ShadowActivity.IntentForResult started = null;
        // Each button toasts and starts login; started keeps the second one's intent for building
        // the login screen.
        for (int id : new int[]{R.id.btn_report, R.id.start_btn}) {
            nav.findViewById(id).performClick();
            assertEquals("未登录！", ShadowToast.getTextOfLatestToast());
            started = shadowOf(nav).getNextStartedActivityForResult();
            assertStarted(LoginAty.class, started.intent);
            assertEquals(NavigationAty.REQUESTCODE_LOGIN, started.requestCode);
        }

        final LoginAty login = Robolectric.buildActivity(LoginAty.class, started.intent).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.et_phone);
        Button verify = (Button) login.findViewById(R.id.btn_verify);
        // Ten digits keep the code button disabled.
        phone.setText("1395000000");
        assertFalse(verify.isEnabled());
        phone.setText("13950000002");
        verify.performClick();
        // Waits on the server issuing the code, since no toast is checked here.
        waitFor("SMS code", new Callable<Boolean>() {
            public Boolean call() {
                return GymServer.smsCode("13950000002") != null;
            }
        });
        ((EditText) login.findViewById(R.id.et_verify)).setText("12345");
        login.findViewById(R.id.btn_chick_login).performClick();
        waitToast("验证码错误");
        // After the refusal the screen stays open and nothing marks the app as logged in.
        assertFalse(login.isFinishing());
        assertFalse(SharedPreferencesUtils.getLoginStatus(app, false));
    }

    @Test
    public void returningUserIsLoadedAtStart() throws Exception {
        // login() stores the token, then paidOrder creates a CHARGE order of 50 and sends the
        // payment notify for it.
        User user = login("13950000003");
        paidOrder("CHARGE", 50);
        // Preferences keep the token, so the map screen must load the user again on its own.
        UserHolder.create().setUser(null);

        final NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final TextView nick = (TextView) nav.findViewById(R.id.tv_nickname);
        waitFor("user info", new Callable<Boolean>() {
            public Boolean call() {
                return "用户0003".equals(nick.getText().toString());
            }
        });
        // The alias saved under umeng_stub is the user id.
        assertEquals(String.valueOf(user.getId()),
                app.getSharedPreferences("umeng_stub", Context.MODE_PRIVATE).getString("alias", null));
        assertEquals(View.VISIBLE, nav.findViewById(R.id.suspensionView).getVisibility());
        assertEquals("信用值" + user.getAccount().getCreditPoint(), text(nav.getWindow().getDecorView(), R.id.tv_credit));
        RecyclerView menu = (RecyclerView) nav.findViewById(R.id.rv_drawer);
        // The first drawer row shows the charged 50 as ￥50.0.
        assertEquals("￥50.0", text(menu.getChildAt(0), R.id.tv_extra));
        // Once a user is loaded, the avatar opens the drawer instead of starting login.
        navButton(nav).performClick();
        assertTrue(drawerOpen(nav));
    }

    @Test
    public void aStaleLoginIsClearedAndLoginIsAskedAgain() throws Exception {
        User user = login("13950000004");
        // Same user id, but a token the server does not accept.
        SharedPreferencesUtils.saveUserStatus(app, "stale", user.getId());
        UserHolder.create().setUser(null);

        NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        // the logout broadcast then toasts "注销成功" over it
        waitFor("stale login toast", new Callable<Boolean>() {
            public Boolean call() {
                // showedToast checks every toast shown, because a later toast replaces the latest
                // one.
                return ShadowToast.showedToast("登录已失效，请重新登录");
            }
        });
        ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertStarted(LoginAty.class, started.intent);
        // The app cleared the stored login after the refusal.
        assertFalse(SharedPreferencesUtils.getLoginStatus(app, false));
    }
}
