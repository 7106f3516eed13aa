/*
 * Runs payments through the wallet's recharge screen and the deposit banner, each test as a
 * freshly logged-in user. A payment's answer arrives as a started WXPayEntryActivity:
 * waitWechatAnswer waits for that intent, and deliver builds the entry activity with it, checks
 * that it finishes at once and idles the main looper so the answer reaches the paying screen. A
 * paid outcome needs two steps in order: notifyPaid with the prepay id from the answer, then
 * delivering the answer with errcode 0. The paying screen's result is then handed back to its
 * caller with receiveResult.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.symelin.gym.aty.CashPledgeAty;
import com.symelin.gym.aty.MyWalletAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.RechargeAty;
import com.symelin.gym.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PayTest extends WalletTestBase {

    /**
     * Set by openRecharge and oneUseRechargePaidByWechat so the wallet's started intents and
     * balance can be checked after the recharge screen.
     */
    private MyWalletAty wallet;

    /** The wallet (drawer row 0) and the recharge screen it opens. */
    private RechargeAty openRecharge() {
        NavigationAty nav = openNavigation();
        wallet = open(MyWalletAty.class, tapDrawerRow(nav, 0));
        // The wallet must show the new user's balance of 0.0 before recharge is tapped.
        waitText(wallet.getWindow().getDecorView(), R.id.balance, "0.0");
        wallet.findViewById(R.id.btn_recharge).performClick();
        return open(RechargeAty.class, shadowOf(wallet).getNextStartedActivity());
    }

    /** WeChat's answer: the stand-in starts WXPayEntryActivity. */
    private Intent waitWechatAnswer() {
        Intent next = waitStarted(app);
        assertStarted(WXPayEntryActivity.class, next);
        return next;
    }

    private void deliver(Intent wechatAnswer) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswer).setup().get();
        // The entry activity passes the answer on and finishes straight away.
        assertTrue(entry.isFinishing());
        // Idling the main looper lets the answer reach the paying screen before the test asserts
        // on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rechargeUnpaidStaysOnScreen() throws Exception {
        login("13960000003");
        RechargeAty recharge = openRecharge();
        // The 300 option is checked by default.
        assertTrue(((RadioButton) recharge.findViewById(R.id.rb_300)).isChecked());

        // WeChat (the default): the order goes out, WeChat answers cancelled
        recharge.findViewById(R.id.btn_recharge).performClick();
        deliver(waitWechatAnswer());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(recharge.isFinishing());
        // An answer without payment leaves the recharge screen open with a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());

        // Alipay: its answer reaches onFailed
        RadioGroup payChose = (RadioGroup) recharge.findViewById(R.id.pay_chose);
        // The second child of pay_chose picks Alipay instead of WeChat.
        payChose.getChildAt(1).performClick();
        recharge.findViewById(R.id.btn_recharge).performClick();
        waitToast("交易失败");
        assertFalse(recharge.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recharge).getResultCode());
    }

    @Test
    public void oneUseRechargePaidByWechat() throws Exception {
        login("13960000004");
        NavigationAty nav = openNavigation();
        wallet = open(MyWalletAty.class, tapDrawerRow(nav, 0));
        wallet.findViewById(R.id.btn_recharge).performClick();
        Intent intent = shadowOf(wallet).getNextStartedActivity();
        // the config the map screen asked for has not answered: the screen loads it itself
        clearConfigHolder();
        RechargeAty recharge = open(RechargeAty.class, intent);
        final RadioButton rb10 = (RadioButton) recharge.findViewById(R.id.rb_10);
        waitFor("one-use price", new Callable<Boolean>() {
            public Boolean call() {
                return rb10.isEnabled();
            }
        });
        assertEquals("10.0元", rb10.getText().toString());

        rb10.performClick();
        recharge.findViewById(R.id.btn_recharge).performClick();
        Intent answer = waitWechatAnswer();
        // paid (test only): the platform notifies the server, WeChat answers errCode 0
        notifyPaid("prepayid", answer.getStringExtra("_wxapi_payresp_prepayid"));
        // Must follow notifyPaid: the server is told of the payment before the app hears errCode
        // 0.
        deliver(new Intent(answer).putExtra("_wxapi_baseresp_errcode", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).getResultCode());

        // back in the wallet the balance is refreshed: the order was for the one-use price
        recharge.onBackPressed();
        // The wallet gets the recharge screen's own result code and intent back, as the system
        // would deliver them.
        shadowOf(wallet).receiveResult(intent, shadowOf(recharge).getResultCode(), shadowOf(recharge).getResultIntent());
        // 10.0 shows that the order was for the one-use price.
        waitText(wallet.getWindow().getDecorView(), R.id.balance, "10.0");
    }

    @Test
    public void depositFromBannerByWechat() throws Exception {
        login("13960000005");
        final NavigationAty nav = openNavigation();
        final View banner = nav.findViewById(R.id.suspensionView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent intent = shadowOf(nav).getNextStartedActivity();
        CashPledgeAty deposit = open(CashPledgeAty.class, intent);
        // The deposit screen shows the 99.00 deposit amount once it has loaded.
        waitText(deposit.getWindow().getDecorView(), R.id.tv_deposit, "99.00元");

        deposit.findViewById(R.id.btn_recharge).performClick();
        Intent answer = waitWechatAnswer();
        deliver(answer);
        // The first answer carries no success errcode, so the deposit screen stays open.
        assertFalse(deposit.isFinishing());

        // paid (test only): the platform notifies the server, WeChat answers errCode 0
        notifyPaid("prepayid", answer.getStringExtra("_wxapi_payresp_prepayid"));
        deliver(new Intent(answer).putExtra("_wxapi_baseresp_errcode", 0));
        assertTrue(deposit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deposit).getResultCode());
        // With the deposit paid, the map screen's result handler has to hide the banner.
        shadowOf(nav).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor("banner hidden", new Callable<Boolean>() {
            public Boolean call() {
                return banner.getVisibility() == View.GONE;
            }
        });
    }
}
