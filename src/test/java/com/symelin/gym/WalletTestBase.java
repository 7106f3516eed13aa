package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.domain.ConfigHolder;
import com.symelin.gym.engine.net.HttpRequestServer;
import com.symelin.gym.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/** Helpers shared by the wallet, payment and unlock tests. */
public abstract class WalletTestBase extends GymTestBase {

    /** ConfigHolder is a process-wide singleton too: start every test with no config loaded. */
    @Before
    public void clearConfig() throws Exception {
        clearConfigHolder();
    }

    protected static void clearConfigHolder() throws Exception {
        Field f = ConfigHolder.class.getDeclaredField("configHolder");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** The logged-in user's params, as the app sends them. */
    protected Map<String, String> userParams() {
        Map<String, String> p = HttpRequestServer.getMateParams();
        p.put("userId", "" + SharedPreferencesUtils.getUserID(app, -1));
        p.put("token", SharedPreferencesUtils.getToken(app, ""));
        return p;
    }

    /** The payment platform's notify for an order (key out_trade_no or prepayid). */
    protected void notifyPaid(String key, String value) throws Exception {
        Map<String, String> p = HttpRequestServer.getMateParams();
        p.put(key, value);
        p.put("trade_status", "TRADE_SUCCESS");
        assertTrue(post("pay/notify", p).getBoolean("data"));
    }

    /** Sets up the account: an order made and paid outside the app. */
    protected void paidOrder(String orderType, int amount) throws Exception {
        Map<String, String> p = userParams();
        p.put("amount", amount + "");
        p.put("orderType", orderType);
        String order = post("pay/alipay", p).getString("data");
        notifyPaid("out_trade_no", order.substring("out_trade_no=".length(), order.indexOf('&')));
    }

    /** The map screen of a logged-in user, once the drawer shows the user. */
    protected NavigationAty startNavigation() {
        final NavigationAty nav = Robolectric.buildActivity(NavigationAty.class).setup().get();
        final TextView nickname = (TextView) nav.findViewById(R.id.tv_nickname);
        waitFor("drawer user", new Callable<Boolean>() {
            public Boolean call() {
                return nickname.getText().toString().startsWith("用户");
            }
        });
        return nav;
    }

    /** Taps a drawer row and returns the started screen's intent. */
    protected Intent tapDrawerRow(NavigationAty nav, int row) {
        RecyclerView menu = (RecyclerView) nav.findViewById(R.id.rv_drawer);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        return shadowOf(nav).getNextStartedActivity();
    }

    protected static void waitText(final View root, final int id, final String text) {
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) root.findViewById(id)).getText().toString());
            }
        });
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void assertStarted(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    protected static Intent waitStarted(final Activity from) {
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
        waitFor(text, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
