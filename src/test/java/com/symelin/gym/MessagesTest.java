/*
 * Tests three drawer screens: messages (row 1), motion records (row 3), and credit, which the
 * drawer's credit line opens. Each test logs in with its own phone number, creates server data
 * with paidOrder and unlock, opens the screen from the map screen's drawer and reads list rows
 * through rowText and bodyText. Paging is driven by pullUp; the row after the last item is a
 * footer that shows loading or that nothing is left. The messages test fails one page request by
 * swapping observables at assembly through RxJavaPlugins and removes the hook in a finally block
 * so later tests are not affected.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symelin.gym.aty.CreditAty;
import com.symelin.gym.aty.MotionRecordsAty;
import com.symelin.gym.aty.MyMessageAty;
import com.symelin.gym.aty.NavigationAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ConnectException;
import java.time.Duration;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.plugins.RxJavaPlugins;

/** Drawer rows 1 (messages) and 3 (motion records), and the drawer's credit line. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends OtherScreensTestBase {

    @Test
    public void messagesArePagedWithTextAndImageBodies() throws Exception {
        login("13980000001");
        for (int i = 0; i < 10; i++) {
            // Ten paid orders make ten messages, one full first page; the two system messages come
            // only on the second page.
            paidOrder("CHARGE", 1); // each paid order sends the user a message
        }
        final RecyclerView list = (RecyclerView) open(MyMessageAty.class, tapDrawerRow(openNavigation(), 1))
                .findViewById(R.id.message_list);
        waitForCount(list, 10);
        assertEquals("充值到账", rowText(list, 0, R.id.tv_msg_title));
        assertEquals("您充值的 1.00 元已到账，当前余额 10.00 元。", bodyText(list, 0));

        // the next page: the two system messages. Its first request fails as without a connection,
        // and a pull-up while a page loads asks nothing more.
        final int[] requests = {0};
        // Every ObservableFromCallable assembled counts as one page request; only the first is
        // swapped for an observable that fails with ConnectException, and all later ones pass
        // through unchanged.
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable o) {
                return o instanceof ObservableFromCallable && ++requests[0] == 1
                        ? Observable.error(new ConnectException("Failed to connect to localhost")) : o;
            }
        });
        try {
            pullUp(list);
            pullUp(list);
            // Two pull-ups in a row still made only one request.
            assertEquals(1, requests[0]);
            // Keeps pulling up until a second request is assembled, which is the retry after the
            // failure.
            waitFor("a pull-up after the failure", new Callable<Boolean>() {
                public Boolean call() {
                    pullUp(list);
                    return requests[0] == 2;
                }
            });
        } finally {
            // Clearing the hook in finally keeps it from counting or failing requests in later
            // code even if an assertion above throws.
            RxJavaPlugins.setOnObservableAssembly(null);
        }
        // Row 10 is the footer while the retried page loads.
        assertEquals("正在加载...", rowText(list, 10, R.id.tv_footer));
        waitForCount(list, 12);
        // Row 9 is still the last recharge message, so the new page was appended after it, not in
        // its place.
        assertEquals("充值到账", rowText(list, 9, R.id.tv_msg_title));
        assertEquals("欢迎使用自助健身", rowText(list, 10, R.id.tv_msg_title));
        assertEquals("扫描场馆门口的二维码即可开门，每次按配置价格扣费。", bodyText(list, 10));
        // A message's content holds its text at index 0 and its image, if any, at index 1; the
        // image loads after the row and is waited for.
        final ImageView image = (ImageView) ((ViewGroup) row(list, 10).findViewById(R.id.content)).getChildAt(1);
        waitFor("message image", new Callable<Boolean>() {
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        assertEquals("端午节营业时间", rowText(list, 11, R.id.tv_msg_title));
        // The holiday message has text only, so its content has one child.
        assertEquals(1, ((ViewGroup) row(list, 11).findViewById(R.id.content)).getChildCount());

        pullUp(list);
        // With every message shown, another pull-up turns the footer at row 12 to the no-more
        // text.
        assertEquals("没有更多内容了", rowText(list, 12, R.id.tv_footer));
    }

    @Test
    public void motionRecordsListTheUnlockedSitesPaged() throws Exception {
        login("13980000002");
        paidOrder("DEPOSIT", 99);
        paidOrder("CHARGE", 210);
        // Unlocked before the other twenty, this is the oldest record, and with 20 records a page
        // it falls to the second page.
        unlock("GYM-DEV-0008"); // the oldest record: the second page's, 20 a page
        for (int i = 0; i < 20; i++) {
            unlock("GYM-DEV-0003");
        }
        RecyclerView list = (RecyclerView) open(MotionRecordsAty.class, tapDrawerRow(openNavigation(), 3))
                .findViewById(R.id.content_view);
        waitForCount(list, 20);
        assertEquals("春熙路运动中心", rowText(list, 0, R.id.tv_site_name));
        // The time shows as year-month-day hours:minutes, e.g. 2024-05-01 09:30.
        assertTrue(rowText(list, 0, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

        pullUp(list);
        assertEquals("正在加载...", rowText(list, 20, R.id.tv_footer));
        waitForCount(list, 21);
        assertEquals("春熙路运动中心", rowText(list, 19, R.id.tv_site_name));
        // Row 19 still belongs to the twenty newer unlocks; row 20, on the second page, is the
        // GYM-DEV-0008 unlock's site.
        assertEquals("锦江河畔健身房", rowText(list, 20, R.id.tv_site_name));
    }

    @Test
    public void creditShowsThePointAndItsRecords() throws Exception {
        login("13980000003");
        paidOrder("DEPOSIT", 99);
        paidOrder("CHARGE", 10);
        unlock("GYM-DEV-0001"); // a workout earns 5 points on the 600 a new user starts with
        NavigationAty nav = openNavigation();
        TextView creditLine = (TextView) nav.findViewById(R.id.tv_credit);
        // 600 + 5 = 605, with the credit label in front of it.
        assertEquals("信用值605", creditLine.getText().toString());
        creditLine.performClick();
        CreditAty screen = open(CreditAty.class, shadowOf(nav).getNextStartedActivity());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.content_view);
        waitForCount(list, 1);
        assertEquals("运动", rowText(list, 0, R.id.tv_name));
        assertEquals("信用积分+5", rowText(list, 0, R.id.tv_credit_detail));

        // Three seconds of clock let the gauge's animation reach its final value before it is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the gauge's animation
        ViewGroup gauge = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.creditWidget)).getChildAt(0);
        // The gauge's first child shows the point and its second the level text for 605.
        assertEquals("605", ((TextView) gauge.getChildAt(0)).getText().toString());
        assertEquals("信用中等", ((TextView) gauge.getChildAt(1)).getText().toString());
    }

    @Test
    public void emptyRecordListsSaySo() throws Exception {
        // This user has neither workouts nor credit records, so both screens should end with their
        // empty-list toasts.
        login("13980000004");
        NavigationAty nav = openNavigation();
        open(MotionRecordsAty.class, tapDrawerRow(nav, 3));
        waitToast("很抱歉，您还未参与过运动");
        nav.findViewById(R.id.tv_credit).performClick();
        open(CreditAty.class, shadowOf(nav).getNextStartedActivity());
        waitToast("抱歉您还没有信用记录");

        // an answer that cannot be read (a proxy's error page) says so too, and the wait ends
        everyRequestAnswers("text/html", "<html>502 Bad Gateway</html>");
        nav.findViewById(R.id.tv_credit).performClick();
        open(CreditAty.class, shadowOf(nav).getNextStartedActivity());
        waitToast("信息加载失败");
        // The loading dialog must be closed, so the wait does not hang after an unreadable answer.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A message row's content keeps its text body as its first child.
     */
    private static String bodyText(RecyclerView list, int position) {
        return ((TextView) ((ViewGroup) row(list, position).findViewById(R.id.content)).getChildAt(0)).getText().toString();
    }
}
