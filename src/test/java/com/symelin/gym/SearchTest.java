/*
 * Robolectric tests of the site search screen. A keyword is typed into the first EditText in the
 * window and the search menu item is clicked. The tests check the rows of a hit and the store
 * detail a row opens, and that paging loads page 2 and ends with a footer saying there is no more.
 * They also check the cover message when nothing matches and its removal after a hit. A start
 * whose location extra is null toasts and leaves the list empty even after a search.
 */
package com.symelin.gym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.symelin.gym.aty.SearchAty;
import com.symelin.gym.aty.StoreDetailAty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends GymTestBase {

    /** Types the keyword into the toolbar's field and taps search. */
    private static void search(SearchAty search, String keyword) {
        // The field sits in the toolbar with no id used here, so it is found by walking the view
        // tree.
        EditText field = findEditText(search.getWindow().getDecorView());
        field.setText(keyword);
        // Only the menu click starts a search. Setting the text alone does not.
        shadowOf(search).clickMenuItem(R.id.action_search);
    }

    /**
     * A depth-first search that returns the first EditText met in child order, or null when the
     * tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keywordFiltersSitesAndARowOpensTheStore() {
        SearchAty search = openSearch();
        search(search, "健身房");
        RecyclerView list = waitForRows(search, 2);
        View first = list.getChildAt(0);
        assertEquals("宽窄巷子健身房", text(first, R.id.gym_tile));
        assertEquals("1.6km", text(first, R.id.tv_distance));
        assertEquals("24℃", text(first, R.id.tv_temp));
        assertEquals("成都市青羊区长顺上街127号", text(first, R.id.tv_location));
        assertEquals("锦江河畔健身房", text(list.getChildAt(1), R.id.gym_tile));

        first.performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertStarted(StoreDetailAty.class, intent);
        // The row opens StoreDetailAty with siteid 3 and its distance as a float. About 1590 m,
        // within 10, is shown in the row as 1.6km.
        assertEquals(3L, intent.getExtras().getLong("siteid"));
        assertEquals(1590, intent.getExtras().getFloat("distance"), 10);
    }

    @Test
    public void scrollingLoadsTheNextPageAndTheLastSaysNoMore() {
        // Page 1 holds ten sites, so the row at index 9 is the last site on it.
        SearchAty search = openSearch(); // no keyword: page 1 holds the ten nearest of the eleven sites
        final RecyclerView list = (RecyclerView) search.findViewById(R.id.content_view);
        // a keyword typed but not searched for changes nothing: the next page is still of this list
        findEditText(search.getWindow().getDecorView()).setText("健身房");
        // the bottom of page 1 loads page 2 (its loading footer gives way to the farthest site)
        list.smoothScrollToPosition(9);
        // Two seconds of looper time let the smooth scroll finish and the load be triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("page 2", new Callable<Boolean>() {
            public Boolean call() {
                // A count of 11 alone doesn't prove page 2 arrived, so view type 1 at position 10
                // is required as well.
                return list.getAdapter().getItemCount() == 11 && list.getAdapter().getItemViewType(10) == 1;
            }
        });
        // page 2 is the last: its bottom asks nothing more
        list.smoothScrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Twelve rows are eleven sites plus the footer, which at the end says there is no more
        // content.
        waitForRows(search, 12);
        assertEquals("天府广场健身馆", text(row(list, 0), R.id.gym_tile));
        assertEquals("驷马桥体能中心", text(row(list, 9), R.id.gym_tile));
        assertEquals("金沙运动站", text(row(list, 10), R.id.gym_tile));
        assertEquals("没有更多内容了", text(row(list, 11), R.id.tv_footer));
    }


    @Test
    public void nothingFoundShowsTheCoverMessage() {
        SearchAty search = openSearch();
        search(search, "游泳馆");
        waitForRows(search, 0);
        // The cover message is found by its tag inside the cover view. The same text is also
        // toasted.
        TextView cover = (TextView) search.findViewById(R.id.cover).findViewWithTag("cover_msg");
        assertEquals("暂无相关搜索结果", cover.getText().toString());
        assertEquals("暂无相关搜索结果", ShadowToast.getTextOfLatestToast());

        // a later hit takes the cover away
        search(search, "春熙");
        waitForRows(search, 1);
        // After a hit, the cover message view is gone, not just empty.
        assertNull(search.findViewById(R.id.cover).findViewWithTag("cover_msg"));
    }

    @Test
    public void withoutALocationNothingIsAsked() {
        // what the map screen sends before its first fix
        Bundle extras = new Bundle();
        // A null location extra, like a start before the map's first fix, makes the screen toast
        // on open.
        extras.putParcelable("location", null);
        Intent intent = new Intent(app, SearchAty.class).putExtras(extras);
        SearchAty search = Robolectric.buildActivity(SearchAty.class, intent).setup().get();
        assertEquals("未能成功获取定位", ShadowToast.getTextOfLatestToast());
        search(search, "健身");
        // After the search, half a second of looper time must bring exactly one more toast and no
        // rows, so no request reached the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, ShadowToast.shownToastCount());
        RecyclerView list = (RecyclerView) search.findViewById(R.id.content_view);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
