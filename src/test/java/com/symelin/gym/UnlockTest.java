/*
 * Tests for the scan-to-unlock flow, starting from the map screen. The start button asks for the
 * camera permission if it is missing; otherwise it opens the scanner, whose second page shows the
 * user's name and QR code. A scanned device code makes the map screen start the payment screen,
 * and paying there unlocks the device and finishes that screen. The new balance then shows on the
 * next scan, in the wallet and, once the wallet's result is delivered, in the drawer. Refusals
 * cover a denied permission, an unknown code, a missing deposit and a zero balance.
 */
package com.symelin.gym;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.symelin.gym.aty.CashPledgeAty;
import com.symelin.gym.aty.MyWalletAty;
import com.symelin.gym.aty.NavigationAty;
import com.symelin.gym.aty.PayUnlockAty;
import com.symelin.gym.aty.RechargeAty;
import com.symelin.gym.aty.ScanAty;
import com.symelin.gym.domain.User;
import com.symelin.gym.domain.UserHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest extends WalletTestBase {

    /**
     * openScan stores the intent that started the scanner, and scanCode is handed it, so openScan
     * must run before each scanCode.
     */
    private Intent scanIntent;

    /** start_btn opens ScanAty. */
    private ScanAty openScan(NavigationAty nav) {
        nav.findViewById(R.id.start_btn).performClick();
        scanIntent = shadowOf(nav).getNextStartedActivity();
        return open(ScanAty.class, scanIntent);
    }

    private static FragmentPagerAdapter pages(ScanAty scan) {
        // The cast to FragmentPagerAdapter gives access to getItem, which returns each page's
        // fragment.
        return (FragmentPagerAdapter) ((ViewPager) scan.findViewById(R.id.viewpager)).getAdapter();
    }

    /**
     * This reads the bitmap into ARGB ints, one per pixel with a row stride of w; a 300x300 image
     * gives 90000 values. ZXing binarizes the pixels, finds the code format itself and returns the
     * text; it throws if no code is found.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    @Test
    public void scanPayAndUnlock() throws Exception {
        User user = login("13960000006");
        // A 99 deposit plus a 300 charge leaves a balance of 300, shown later as "(300.00元)".
        paidOrder("DEPOSIT", 99);
        paidOrder("CHARGE", 300);
        NavigationAty nav = openNavigation();
        ScanAty scan = openScan(nav);
        // page 1: the user's own QR code
        View mine = pages(scan).getItem(1).getView();
        // The page's view exists only after the pager has created that fragment.
        assertEquals(user.getNickname(), text(mine, R.id.tv_name));
        assertEquals(user.getQrCode(), decode((ImageView) mine.findViewById(R.id.iv_qrcode)));

        // The device code goes back to the map screen as the scanner's result, and the map screen
        // then starts the payment screen.
        scanCode(scan, "GYM-DEV-0001", nav, scanIntent);
        Intent intent = waitStarted(nav);
        // the config the map screen asked for has not answered: the screen loads it itself
        clearConfigHolder();
        PayUnlockAty unlock = open(PayUnlockAty.class, intent);
        assertEquals("天府广场健身馆", text(unlock.getWindow().getDecorView(), R.id.tv_site));
        assertEquals("(300.00元)", text(unlock.getWindow().getDecorView(), R.id.tv_balance));
        // The unit price is polled for because it appears only once the screen's own config load
        // has answered.
        waitText(unlock.getWindow().getDecorView(), R.id.tv_account, "￥10.00");

        // The user object is kept by reference, so a later refresh is detected as a new object,
        // not a changed value.
        final User before = UserHolder.create().getUser();
        unlock.findViewById(R.id.btn_pay).performClick();
        waitToast("开锁成功");
        // After a successful unlock the payment screen finishes itself.
        assertTrue(unlock.isFinishing());
        // the next scan shows the balance as it stands
        waitFor("user asked again", new Callable<Boolean>() {
            public Boolean call() {
                return UserHolder.create().getUser() != before;
            }
        });
        // Each scan needs a fresh openScan so scanIntent refers to the new scanner.
        scanCode(openScan(nav), "GYM-DEV-0001", nav, scanIntent);
        unlock = open(PayUnlockAty.class, waitStarted(nav));
        // 300.00 minus the 10.00 charge leaves 290.00.
        assertEquals("(290.00元)", text(unlock.getWindow().getDecorView(), R.id.tv_balance));
        // the wallet shows the balance taken; back on the map the drawer's row shows it too
        intent = tapDrawerRow(nav, 0);
        MyWalletAty wallet = open(MyWalletAty.class, intent);
        // The wallet loads its own figures and already shows 290.0, while the drawer still shows
        // 300.0 from before.
        waitText(wallet.getWindow().getDecorView(), R.id.balance, "290.0");
        RecyclerView drawer = (RecyclerView) nav.findViewById(R.id.rv_drawer);
        assertEquals("￥300.0", text(drawer.getChildAt(0), R.id.tv_extra));
        wallet.onBackPressed();
        // Delivering the wallet's result to the map screen is what makes the drawer row refresh to
        // 290.0.
        shadowOf(nav).receiveResult(intent, shadowOf(wallet).getResultCode(), shadowOf(wallet).getResultIntent());
        waitText(drawer.getChildAt(0), R.id.tv_extra, "￥290.0");
    }

    @Test
    public void unlockRefusals() throws Exception {
        login("13960000007");
        NavigationAty nav = openNavigation();
        // without the camera permission it is asked for and the scanner stays shut
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        nav.findViewById(R.id.start_btn).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(nav).getLastRequestedPermission().requestedPermissions);
        // Robolectric records a permission request as an activity start with this action, so it
        // appears instead of the scanner.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(nav).getNextStartedActivity().getAction());
        // The permission is granted again so that the later openScan calls reach the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        // an unknown code: the server's message, no payment screen
        scanCode(openScan(nav), "GYM-DEV-9999", nav, scanIntent);
        waitToast("无效的设备码");
        // The invalid code starts no activity, so the queue is empty.
        assertNull(shadowOf(nav).getNextStartedActivity());

        scanCode(openScan(nav), "GYM-DEV-0003", nav, scanIntent);
        PayUnlockAty unlock = open(PayUnlockAty.class, waitStarted(nav));
        // A different device code resolves to a different site.
        assertEquals("春熙路运动中心", text(unlock.getWindow().getDecorView(), R.id.tv_site));
        // no deposit: BIZ.4005 opens the deposit screen
        unlock.findViewById(R.id.btn_pay).performClick();
        // The payment screen itself starts the deposit screen and stays open.
        assertStarted(CashPledgeAty.class, waitStarted(unlock));
        assertEquals("请先缴纳押金", ShadowToast.getTextOfLatestToast());
        // deposit paid, balance 0: BIZ.4001 opens the recharge screen
        paidOrder("DEPOSIT", 99);
        unlock.findViewById(R.id.btn_pay).performClick();
        assertStarted(RechargeAty.class, waitStarted(unlock));
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        // After both refusals the payment screen is still open, so the user can retry.
        assertFalse(unlock.isFinishing());
    }
}
