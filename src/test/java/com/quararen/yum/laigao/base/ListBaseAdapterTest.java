/*
 * Checks the behaviour shared by the paged list adapters, through a `CommentAdapter`. The count is
 * always the data size plus one footer row, and the footer's text follows the state set with
 * `setState`. Rows are kept in the adapter's own list, so clearing the caller's list leaves them
 * in place. The footer position yields no item, and a footer passed back as a recycled view is not
 * reused for a data row.
 */
package com.quararen.yum.laigao.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quararen.yum.laigao.R;
import com.quararen.yum.laigao.adapter.CommentAdapter;
import com.quararen.yum.laigao.bean.Comment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The paged lists: rows survive the JSON reader reusing its list, and the footer row after them
 * tells the state a screen sets after each page.
 */
@RunWith(RobolectricTestRunner.class)
public class ListBaseAdapterTest {

    /**
     * Fixed content and publication time, so only the author differs between rows.
     */
    private static Comment comment(String author) {
        Comment c = new Comment();
        c.setAuthor(author);
        c.setContent("好文");
        c.setPubDate("1500000000");
        return c;
    }

    private static String footerText(ListBaseAdapter adapter, FrameLayout parent) {
        // The footer is always the last position, `getCount() - 1`, and a null convertView makes
        // the adapter inflate it fresh.
        View footer = adapter.getView(adapter.getCount() - 1, null, parent);
        return ((TextView) footer.findViewById(R.id.list_footer_text)).getText().toString();
    }

    @Test
    public void shortPageEndsLoadingAndRowsOutliveTheReadersList() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        ListBaseAdapter adapter = new CommentAdapter();
        List<Comment> page = new ArrayList<Comment>();
        page.add(comment("甲"));
        page.add(comment("乙"));
        // Even an empty adapter counts the footer row, which shows the loading text in the initial
        // state.
        assertEquals("加载中…", footerText(adapter, parent));

        // A page shorter than the page size: the screen sets 2, and stops loading more.
        adapter.addData(page);
        adapter.setState(2);
        // Clearing the caller's list after `addData` must not remove the adapter's rows.
        page.clear();

        assertEquals(2, adapter.getDataSize());
        // Two rows plus the footer make 3.
        assertEquals(3, adapter.getCount());
        assertEquals("已加载全部", footerText(adapter, parent));
        // Tapping the footer row finds no item.
        assertNull(adapter.getItem(2));

        // A recycled footer handed back for a row is not reused as that row.
        View footer = adapter.getView(2, null, parent);
        // The footer is offered as the recycled view for position 1, and the adapter inflates a
        // new row instead.
        View row = adapter.getView(1, footer, parent);
        assertNotSame(footer, row);
        assertEquals("乙", ((TextView) row.findViewById(R.id.comment_author)).getText().toString());

        adapter.clear();
        // After `clear` the count is 1, just the footer, and state 3 shows the no-data text.
        adapter.setState(3);
        assertEquals("暂无数据", footerText(adapter, parent));
    }
}
