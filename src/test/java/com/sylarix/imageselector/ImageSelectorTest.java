package com.sylarix.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.sylarix.imageselector.util.ImageSelector;
import com.sylarix.zjtest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    @Test
    public void dropsAndKeepsPreselectedImagesUpToTheMaximum() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelector.builder().useCamera(true).setSingle(false).setMaxSelectCount(1)
                .setSelected(new ArrayList<>(Arrays.asList("/p/a.jpg", "/p/b.jpg"))).start(host, 8705);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(8705, started.requestCode);
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();

        GridView grid = picker.findViewById(R.id.image_selector_grid);
        assertEquals(2, grid.getCount());
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.image_selector_check)).isChecked());
        grid.performItemClick(null, 0, 0); // drop a: one left, the maximum
        grid.performItemClick(null, 0, 0); // a again: refused
        picker.findViewById(R.id.image_selector_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Arrays.asList("/p/b.jpg"), result.getStringArrayListExtra("select_result"));
        assertTrue(picker.isFinishing());
    }
}
