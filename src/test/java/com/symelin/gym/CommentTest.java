/*
 * Robolectric test of commenting, first from a board row's review bar and then on the comment
 * screen opened from the row's more link. The bar refuses empty or blank text and hides after each
 * comment. The row shows its comments oldest first, at most two plus a more row. The comment
 * screen loads comments ten per page, loads the next page when scrolled to the bottom, and takes
 * likes and comments of its own.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.symelin.gym.aty.CommentAty;
import com.symelin.gym.domain.Issue;
import com.symelin.gym.domain.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends BoardTestBase {

    /** Types into the open review bar and taps 发表; waits for the server's answer when it is sent. */
    private static void send(View bar, String text, String toast) {
        ((EditText) bar.findViewById(R.id.et_comment)).setText(text);
        // Clears earlier toasts so waitToast cannot be satisfied by a same-text toast from a
        // previous send.
        ShadowToast.reset();
        bar.findViewById(R.id.review).performClick();
        waitToast(toast);
    }

    private RecyclerView reviews() {
        // The comment list inside the first row of the board.
        return (RecyclerView) row(list, 0).findViewById(R.id.review_content);
    }

    @Test
    public void reviewBarCommentsAndMoreOpensTheCommentScreen() throws Exception {
        User me = login("13970000003");
        serverPost("issue", "subject", "评论帖");
        openBoard();
        assertEquals("评论帖", text(row(list, 0), R.id.tv_content));
        View bar = board.findViewById(R.id.review_bar);
        row(list, 0).findViewById(R.id.iv_review).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // The hint names the logged-in user's own nickname.
        assertEquals("@" + me.getNickname(), ((EditText) bar.findViewById(R.id.et_comment)).getHint().toString());
        send(bar, "", "评论不能为空哦");
        // Blank text counts as empty.
        send(bar, "  ", "评论不能为空哦");
        send(bar, "第一条评论", "评论成功");
        // A sent comment hides the bar.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        settle();
        assertEquals(1, reviews().getChildCount());
        assertEquals("第一条评论", text(reviews().getChildAt(0), R.id.tv_content));
        assertEquals(me.getNickname(), text(reviews().getChildAt(0), R.id.tv_name));

        // past two comments the row shows two and a "more" row
        for (String c : new String[]{"第二条评论", "第三条评论", "第四条评论"}) {
            // Each comment reopens the bar, since a successful send hides it.
            row(list, 0).findViewById(R.id.iv_review).performClick();
            send(bar, c, "评论成功");
            settle();
        }
        // Four comments show as the first two plus a more row, which makes three children.
        assertEquals(3, reviews().getChildCount());
        assertEquals("第二条评论", text(reviews().getChildAt(1), R.id.tv_content));
        assertEquals("查看更多评论", ((TextView) reviews().getChildAt(2)).getText().toString());

        reviews().getChildAt(2).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        // The comment screen gets the post as a Serializable Issue extra.
        Issue issue = (Issue) next.getSerializableExtra("issue");
        assertEquals("评论帖", issue.getSubject());
        // more comments arrive meanwhile, so the comment screen has two pages (10 + 2)
        for (int i = 5; i <= 12; i++) {
            serverPost("comment", "issueId", "" + issue.getId(), "content", "评论" + i);
        }
        final CommentAty detail = open(CommentAty.class, next);
        assertEquals("评论帖", text(detail.getWindow().getDecorView(), R.id.tv_content));
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.review_content);
        waitForCount(comments, 10); // page 1 of comments
        settle();
        assertEquals(10, comments.getChildCount());
        assertEquals("第一条评论", text(comments.getChildAt(0), R.id.tv_content));
        // Oldest first: the first comment from the bar is at the top and 评论10 is tenth.
        assertEquals("评论10", text(comments.getChildAt(9), R.id.tv_content));
        // scrolling to the bottom loads page 2
        drag(detail.findViewById(R.id.scrollView), 400, -3000);
        waitForCount(comments, 12);
        settle();
        assertEquals(12, comments.getChildCount());
        assertEquals("评论12", text(comments.getChildAt(11), R.id.tv_content));

        // like there too
        final View favour = detail.findViewById(R.id.iv_favour);
        favour.performClick();
        // Once the like is accepted, the button is disabled.
        waitFor("like", new Callable<Boolean>() {
            public Boolean call() {
                return !favour.isEnabled();
            }
        });
        assertEquals("1赞", text(detail.getWindow().getDecorView(), R.id.tv_favour_count));
        // and comment there: refused when empty, else added at the end of the last page
        View detailBar = detail.findViewById(R.id.review_bar);
        detail.findViewById(R.id.iv_review).performClick();
        assertEquals(View.VISIBLE, detailBar.getVisibility());
        // The comment screen has its own refusal text.
        send(detailBar, "", "内容不能为空哦");
        send(detailBar, "详情页评论", "评论成功");
        settle();
        // The new comment is added after the twelve loaded ones.
        assertEquals(13, comments.getChildCount());
        assertEquals("详情页评论", text(comments.getChildAt(12), R.id.tv_content));
        assertFalse(detailBar.getVisibility() == View.VISIBLE);
    }
}
