/*
 * Wallet tests, starting from the first drawer row of the map screen. The wallet shows the balance
 * and deposit built from paid orders. Its bill list loads 20 rows at a time, newest first, and
 * fetches the next page when scrolled to the end. A deposit refund goes through a confirm dialog
 * and a refund screen, whose result makes the wallet reload the deposit. After that the same bar
 * opens the deposit screen, and a wallet rebuilt with no user and failing requests ignores the
 * bar.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.symelin.gym.aty.CashPledgeAty;
import com.symelin.gym.aty.MyWalletAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.PayDetailAty;
import com.symelin.gym.aty.ReimburseAty;
import com.symelin.gym.domain.UserHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WalletTest extends WalletTestBase {

    @Test
    public void walletShowsAccountAndPagedBills() throws Exception {
        login("13960000001");
        // 21 charges of 1 give a balance of 21.0; with the deposit that makes 22 bills, more than
        // one page of 20.
        for (int i = 0; i < 21; i++) {
            paidOrder("CHARGE", 1);
        }
        paidOrder("DEPOSIT", 99);
        NavigationAty nav = openNavigation();
        MyWalletAty wallet = open(MyWalletAty.class, tapDrawerRow(nav, 0));
        waitText(wallet.getWindow().getDecorView(), R.id.balance, "21.0");
        // The deposit shows in its own field and is not added to the balance.
        assertEquals("￥99.0", text(wallet.getWindow().getDecorView(), R.id.tv_deposit));

        wallet.findViewById(R.id.btn_show_detail).performClick();
        PayDetailAty detail = open(PayDetailAty.class, shadowOf(wallet).getNextStartedActivity());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.content_view);
        waitForCount(list, 20); // the first page
        // newest first: the deposit, then the charges
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("用户押金", text(row.itemView, R.id.tv_content));
        // The deposit is shown as money going out ("-") and the charges as money coming in ("+").
        assertEquals("-￥99.00", text(row.itemView, R.id.tv_count));

        // Scrolling to the last row of the first page triggers the next page; two seconds of
        // looper time let the scroll and the request complete.
        list.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // 22 is the 21 charges plus the deposit.
        waitForCount(list, 22); // and the second
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled there first.
        list.scrollToPosition(21);
        shadowOf(Looper.getMainLooper()).idle();
        row = list.findViewHolderForAdapterPosition(21);
        assertEquals("充值", text(row.itemView, R.id.tv_content));
        assertEquals("+￥1.00", text(row.itemView, R.id.tv_count));
    }

    @Test
    public void refundWithDepositThenNoDepositOpensDepositScreen() throws Exception {
        login("13960000002");
        paidOrder("DEPOSIT", 99);
        NavigationAty nav = openNavigation();
        // The intent is kept because the refund result must later be delivered against it.
        Intent intent = tapDrawerRow(nav, 0);
        MyWalletAty wallet = open(MyWalletAty.class, intent);
        waitText(wallet.getWindow().getDecorView(), R.id.tv_deposit, "￥99.0");

        wallet.findViewById(R.id.cash_pledge_bar).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否退还押金！", text(dialog.getWindow().getDecorView(), R.id.dia_msg));
        dialog.findViewById(R.id.btn_pos).performClick();
        intent = waitStarted(wallet);
        ReimburseAty reimburse = open(ReimburseAty.class, intent);
        assertEquals("退款押金￥99.00", text(reimburse.getWindow().getDecorView(), R.id.tv_reimburse));
        reimburse.findViewById(R.id.btn_sure).performClick();
        assertTrue(reimburse.isFinishing());
        // Delivering the refund screen's result makes the wallet reload, and the deposit drops to
        // ￥0.0.
        shadowOf(wallet).receiveResult(intent, shadowOf(reimburse).getResultCode(),
                shadowOf(reimburse).getResultIntent());
        waitText(wallet.getWindow().getDecorView(), R.id.tv_deposit, "￥0.0");

        // no deposit now: the same bar offers the deposit screen instead of a refund
        wallet.findViewById(R.id.cash_pledge_bar).performClick();
        assertStarted(CashPledgeAty.class, shadowOf(wallet).getNextStartedActivity());
        // By this point the wallet has set RESULT_OK as its own result.
        assertEquals(Activity.RESULT_OK, shadowOf(wallet).getResultCode());

        // brought back after the app's process was gone, with no connection: the deposit is not
        // known, and the bar does nothing
        UserHolder.create().setUser(null);
        everyRequestFails();
        // The activity is built with no intent, so it has no extras to rely on.
        MyWalletAty restored = Robolectric.buildActivity(MyWalletAty.class).setup().get();
        waitToast(" 获取信息失败,请检查您的网络");
        restored.findViewById(R.id.cash_pledge_bar).performClick();
        // Without a known deposit, tapping the bar starts nothing.
        assertNull(shadowOf(restored).getNextStartedActivity());
    }
}
