/*
 * Checks TodayStatusAdapter's rows in a RecyclerView built in code: seven rows, with the free
 * header first, the busy header at position 3, and the selection checkbox hidden on every other
 * row.
 */
package com.zenvevo.lime;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvevo.lime.Adapters.TodayStatusAdapter;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class TodayStatusAdapterTest extends AppHost {

    @Test
    public void sevenRowsUnderFreeAndBusyHeaders() throws Exception {
        Activity activity = launch();
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.rvFriends);
        // Without a layout manager a RecyclerView lays out no rows, so there would be none to
        // read.
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TodayStatusAdapter(activity));
        List<View> rows = rows(list, R.id.rvFriends);
        assertEquals(7, rows.size());
        assertEquals("Free Today!", text(rows.get(0), R.id.txt_status));
        assertEquals("Busy Today!", text(rows.get(3), R.id.txt_status));
        // Positions 0 and 3 are the headers, so these five are all the remaining rows.
        for (int item : new int[]{1, 2, 4, 5, 6}) {
            assertEquals(View.GONE, rows.get(item).findViewById(R.id.chk_select).getVisibility());
        }
    }
}
