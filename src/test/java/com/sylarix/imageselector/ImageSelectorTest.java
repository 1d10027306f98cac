/*
 * Drives the image picker through its UI under Robolectric. ImageSelector's builder starts
 * ImageSelectorActivity for a result, and the grid shows the preselected paths with check boxes.
 * The confirm button finishes with the chosen paths under the select_result extra. The first test
 * checks the maximum select count against preselected images. The second takes a photo through the
 * capture intent, creates the file it names, and checks that the new path follows the preselected
 * one.
 */
package com.sylarix.imageselector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.GridView;

import com.sylarix.imageselector.util.ImageSelector;
import com.sylarix.zjtest.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest {

    @Test
    public void dropsAndKeepsPreselectedImagesUpToTheMaximum() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelector.builder().useCamera(true).setSingle(false).setMaxSelectCount(1)
                .setSelected(new ArrayList<>(Arrays.asList("/p/a.jpg", "/p/b.jpg"))).start(host, 8705);
        // The builder starts the picker for a result on the host, using the request code passed to
        // start.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(8705, started.requestCode);
        // The picker is built from the intent the builder made, so it receives the same extras.
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, started.intent).setup().get();

        GridView grid = picker.findViewById(R.id.image_selector_grid);
        assertEquals(2, grid.getCount());
        // Preselected images show as checked in the grid.
        assertTrue(((CheckBox) grid.getChildAt(0).findViewById(R.id.image_selector_check)).isChecked());
        grid.performItemClick(null, 0, 0); // drop a: one left, the maximum
        grid.performItemClick(null, 0, 0); // a again: refused
        picker.findViewById(R.id.image_selector_confirm).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // Only b is left, because a was dropped and then refused at the limit.
        assertEquals(Arrays.asList("/p/b.jpg"), result.getStringArrayListExtra("select_result"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void aNewPhotoIsAddedAndChosen() throws Exception {
        Intent start = new Intent().putExtra(ImageSelector.USE_CAMERA, true)
                .putStringArrayListExtra(ImageSelector.SELECTED, new ArrayList<>(Arrays.asList("/p/a.jpg")));
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class,
                start.setClass(RuntimeEnvironment.getApplication(), ImageSelectorActivity.class)).setup().get();
        // The camera permission is granted before the click, so the click leads straight to a
        // started capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        picker.findViewById(R.id.image_selector_camera).performClick();

        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI's last segment names the file in the app's external pictures folder.
        // Creating it there is what the camera would do before answering RESULT_OK.
        File photo = new File(picker.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        assertTrue(photo.createNewFile());
        // Delivers RESULT_OK with no data for the capture request. The picker then adds the
        // photo's path to the selection.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        picker.findViewById(R.id.image_selector_confirm).performClick();

        // The new photo comes after the preselected a.jpg.
        assertEquals(Arrays.asList("/p/a.jpg", photo.getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }
}
