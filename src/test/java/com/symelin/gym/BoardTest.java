/*
 * Robolectric tests of the message board, driven through its screens: paging, pull-down refresh,
 * the picture grid and viewer, likes and reports. Posts are set up directly on the server with
 * serverPost under a logged-in user. Holding the serverStore lock keeps the server from answering,
 * so a test can act while a request is in flight. An RxJavaPlugins assembly hook watches each
 * ObservableFromCallable; the hook is global, so each use clears it in finally.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;

import com.symelin.gym.aty.ReportMessageAty;
import com.symelin.gym.ui.dialog.GalaryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableFromCallable;
import io.reactivex.plugins.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class BoardTest extends BoardTestBase {

    @Test
    public void boardPagesRefreshesAndOpensPictures() throws Exception {
        login("13970000001");
        for (int i = 1; i <= 10; i++) {
            // Ten new posts fill page 1 exactly, so page 2 starts with older posts already on the
            // server.
            serverPost("issue", "subject", "分页帖" + i);
        }
        openBoard();
        // page 1: ten posts, newest first
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("分页帖10", text(row(list, 0), R.id.tv_content));
        assertEquals("分页帖1", text(row(list, 9), R.id.tv_content));

        // a like answered after its row has gone by, its view now showing another post, stays with its post
        final int[] answers = {0};
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable o) {
                // Counts each value an ObservableFromCallable emits, taken here as a server
                // answer.
                return o instanceof ObservableFromCallable ? o.doOnNext(new Consumer<Object>() {
                    @Override
                    public void accept(Object body) {
                        answers[0]++;
                    }
                }) : o;
            }
        });
        try {
            // With answers held, the like is tapped and rows 1 to 9 are visited, so row 0's view
            // can be rebound to another post before the answer lands.
            synchronized (serverStore()) {
                row(list, 0).findViewById(R.id.iv_favour).performClick();
                for (int i = 1; i < 10; i++) {
                    row(list, i);
                }
            }
            waitFor("the answer", new Callable<Boolean>() {
                public Boolean call() {
                    return answers[0] == 1;
                }
            });
            // Lets the main thread apply the answer before the hook is cleared.
            settle();
        } finally {
            RxJavaPlugins.setOnObservableAssembly(null);
        }
        waitFor("the like on the newest post", new Callable<Boolean>() {
            public Boolean call() {
                return text(row(list, 0), R.id.tv_favour_count).equals("1赞");
            }
        });
        // Only the newest post got the like.
        for (int i = 1; i < 10; i++) {
            assertEquals("0赞", text(row(list, i), R.id.tv_favour_count));
        }

        // the bottom loads page 2, which ends with the oldest seeded post. The finger comes again
        // while the page is on its way: that asks nothing more.
        final int[] requests = {0};
        RxJavaPlugins.setOnObservableAssembly(new Function<Observable, Observable>() {
            @Override
            public Observable apply(Observable o) {
                if (o instanceof ObservableFromCallable) {
                    // Counts assemblies rather than answers, so a request is counted as soon as it
                    // is built.
                    requests[0]++;
                }
                return o;
            }
        });
        try {
            synchronized (serverStore()) {
                // The second drag comes while page 2 is still held unanswered.
                drag(list, 400, -3000);
                drag(list, 400, -3000);
            }
        } finally {
            RxJavaPlugins.setOnObservableAssembly(null);
        }
        // Two drags with page 2 pending built only one request.
        assertEquals(1, requests[0]);
        waitFor("page 2", new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the last row has view type 1, the type the next lines read as a
                // post, and the list holds more than one page.
                return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1) == 1
                        && list.getAdapter().getItemCount() > 10;
            }
        });
        int count = list.getAdapter().getItemCount();
        assertEquals("天府广场店新到了六台跑步机，欢迎来试！", text(row(list, count - 1), R.id.tv_content));
        // at the end the footer says there is no more
        drag(list, 400, -3000);
        assertEquals(count + 1, list.getAdapter().getItemCount());
        assertEquals("没有更多内容了", text(row(list, count), R.id.tv_footer));

        // a new post with four pictures; pulling down reloads page 1 and shows it first
        serverPost("issue", "subject", "四张图",
                "images", "files/gallery_1.png,files/gallery_2.png,files/gallery_3.png,files/gallery_4.png");
        // Scrolls back to the top first, where pulling down starts a refresh; pullDown runs the
        // spinner's animation to its end.
        list.scrollToPosition(0);
        settle();
        pullDown(board.findViewById(R.id.refresh_layout));
        waitFor("refreshed page 1", new Callable<Boolean>() {
            public Boolean call() {
                // A refresh replaces the list with page 1: ten rows again, with the new post
                // first.
                return list.getAdapter().getItemCount() == 10
                        && text(row(list, 0), R.id.tv_content).equals("四张图");
            }
        });
        RecyclerView pictures = (RecyclerView) row(list, 0).findViewById(R.id.content_picture);
        // Four pictures in three columns: children 0 and 2 share the top row, and child 3 wraps
        // below.
        assertEquals(3, ((GridLayoutManager) pictures.getLayoutManager()).getSpanCount());
        assertEquals(4, pictures.getChildCount());
        assertEquals(pictures.getChildAt(0).getTop(), pictures.getChildAt(2).getTop());
        assertTrue(pictures.getChildAt(3).getTop() > pictures.getChildAt(0).getTop());
        // a tap opens the viewer at that picture
        pictures.getChildAt(2).performClick();
        settle();
        GalaryDialog viewer = (GalaryDialog) ShadowDialog.getLatestDialog();
        assertTrue(viewer.isShowing());
        // Tapping child 2 opens the viewer at that picture, counted from 1 over all four.
        assertEquals("3/4", text(viewer.getWindow().getDecorView(), R.id.tvProgress));
    }

    @Test
    public void likeRaisesTheCountOnceAndTheServerRefusesASecond() throws Exception {
        login("13970000002");
        serverPost("issue", "subject", "点赞帖");
        openBoard();
        final View row = row(list, 0);
        assertEquals("点赞帖", text(row, R.id.tv_content));
        assertEquals("0赞", text(row, R.id.tv_favour_count));
        // two quick taps: the button stays enabled until the first answer, and the server refuses the second
        View favour = row.findViewById(R.id.iv_favour);
        // Both taps land before any answer, so both requests reach the server, which keeps one
        // like and refuses the other.
        favour.performClick();
        favour.performClick();
        waitFor("both answers", new Callable<Boolean>() {
            public Boolean call() {
                return "您已经点过赞了".equals(ShadowToast.getTextOfLatestToast())
                        && text(row, R.id.tv_favour_count).equals("1赞");
            }
        });
        // After the accepted like, the button stays disabled.
        assertFalse(favour.isEnabled());
        // the server kept one like: a fresh board shows it, with the button off
        reopenBoard();
        assertEquals("1赞", text(row(list, 0), R.id.tv_favour_count));
        assertFalse(row(list, 0).findViewById(R.id.iv_favour).isEnabled());
    }

    @Test
    public void reportSendsTheChosenReasonButNotForOnesOwnPost() throws Exception {
        login("13970000004");
        serverPost("issue", "subject", "我自己的帖");
        openBoard();
        row(list, 0).findViewById(R.id.iv_more).performClick();
        tapPopupItem("举报");
        assertEquals("不能举报自己的说说哦~", ShadowToast.getTextOfLatestToast());
        // Reporting one's own post only shows a toast and starts no screen.
        assertNull(shadowOf(board).getNextStartedActivity());

        // someone else's post, the next one down
        String other = text(row(list, 1), R.id.tv_content);
        row(list, 1).findViewById(R.id.iv_more).performClick();
        tapPopupItem("举报");
        Intent next = shadowOf(board).getNextStartedActivity();
        // The report intent carries the server's id for that post, found by its subject.
        assertEquals(issueId(other), next.getLongExtra("issueId", 0));
        final ReportMessageAty report = open(ReportMessageAty.class, next);
        RadioGroup reasons = (RadioGroup) report.findViewById(R.id.lv_report);
        // Picks the third reason.
        reasons.getChildAt(2).performClick();
        report.findViewById(R.id.btn_report).performClick();
        waitToast("举报成功");
        // A successful report closes the report screen.
        assertTrue(report.isFinishing());
    }
}
