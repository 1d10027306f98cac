/*
 * Puts a VodChapterListView in an activity and gives it one group holding two chapters. It lays
 * the view out so the ListView creates its rows, then taps the group title and the second chapter.
 * The flattened list holds the title at 0, c1 at 1 and c2 at 2, so only the tap at 2 may reach the
 * callback.
 */
package com.tencent.liteav.demo.superplayer.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.tencent.liteav.demo.superplayer.R;
import com.tencent.liteav.demo.superplayer.model.entity.ChapterInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VodChapterListViewTest {

    @Test
    public void aChapterTapIsReportedAndMarkedButAGroupTitleIsNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VodChapterListView view = new VodChapterListView(activity);
        activity.setContentView(view);
        List<ChapterInfo> picked = new ArrayList<>();
        // Every chapter the view reports is added here, so its size counts the reported taps.
        view.setCallback(picked::add);
        // LinkedHashMap keeps groups in insertion order, which fixes the row positions tapped
        // below.
        LinkedHashMap<String, List<ChapterInfo>> map = new LinkedHashMap<>();
        map.put("第一章", Arrays.asList(new ChapterInfo("c1", "开头"), new ChapterInfo("c2", "结尾")));
        view.setVideoTwoLevelChapterList(map);
        ListView list = view.findViewById(R.id.superplayer_lv_quality);
        // A ListView has no child rows before measure and layout, so getChildAt would return null
        // without these calls.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);

        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);

        assertEquals(1, picked.size());
        assertEquals("c2", picked.get(0).id);
        // A row freshly built for position 2 must show as selected, so the selection is kept by
        // the adapter and not by the row that was tapped.
        assertTrue(list.getAdapter().getView(2, null, list).findViewById(R.id.vod_name).isSelected());
    }
}
