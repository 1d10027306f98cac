/*
 * Shows a grid of image paths, with the caller's chosen paths first and then the device's pictures
 * newest first, and returns the marked paths to the caller as a result. onCreate reads the options
 * ImageSelector put in the intent, fills images, and wires up the grid, the confirm button and the
 * camera button. Grid taps and finished photos both go through toggle, which edits selected and
 * refreshes the adapter and the count on the confirm button. returnSelected ends the screen with
 * selected as SELECT_RESULT. images and selected are shared state that the adapter reads each time
 * a cell is drawn.
 */
package com.sylarix.imageselector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.sylarix.imageselector.util.ImageSelector;
import com.sylarix.zjtest.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The picker ImageSelector starts: a grid of the given images (marked as chosen) followed by the
 * device's pictures. A tap marks or unmarks an image, up to the maximum; in single mode it returns
 * that image at once. The confirm button returns the marked paths, the camera button adds a photo.
 */
public class ImageSelectorActivity extends Activity {
    /**
     * Serves both as the permission request code and as the camera's activity request code.
     */
    private static final int REQUEST_CAMERA = 1;
    /**
     * Every path the grid shows, in grid order; grid position n is images.get(n).
     */
    private final ArrayList<String> images = new ArrayList<>();
    /**
     * The marked paths; this very list is sent back, and it starts as the list from the SELECTED
     * extra.
     */
    private ArrayList<String> selected;
    private boolean single;
    /**
     * Maximum number of marks; 0 or less means no limit, and single mode forces 1.
     */
    private int max;
    /**
     * Target file of the pending camera capture, kept here because onActivityResult needs its path
     * and the camera result does not carry it.
     */
    private File photo;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        Intent intent = getIntent();
        single = intent.getBooleanExtra(ImageSelector.SINGLE, false);
        // In single mode a tap returns at once, so max only matters for the count and the limit in
        // multi mode.
        max = single ? 1 : intent.getIntExtra(ImageSelector.MAX_SELECT_COUNT, 0);
        selected = intent.getStringArrayListExtra(ImageSelector.SELECTED);
        if (selected == null) {
            selected = new ArrayList<>();
        }
        // The given paths go in before the device scan, so they lead the grid and
        // loadDevicePictures skips them as duplicates.
        images.addAll(selected);
        loadDevicePictures();

        GridView grid = findViewById(R.id.image_selector_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(images.get(position)));
        confirm = findViewById(R.id.image_selector_confirm);
        confirm.setOnClickListener(v -> returnSelected());
        View camera = findViewById(R.id.image_selector_camera);
        // The camera button is hidden unless USE_CAMERA is true; its listener is set either way.
        camera.setVisibility(intent.getBooleanExtra(ImageSelector.USE_CAMERA, false) ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(v -> takePhoto());
        // Sets the confirm label before any tap, e.g. a count of 2 against 9 when two paths were
        // given and the maximum is 9.
        showCount();
    }

    private void loadDevicePictures() {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Reads only the file path column, newest first by DATE_ADDED; try-with-resources closes
        // the cursor, and a null cursor from query is covered by the loop condition.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Null paths are dropped, and the contains check keeps each path in the grid once.
                if (path != null && !images.contains(path)) {
                    images.add(path);
                }
            }
        } catch (SecurityException e) {
            // Without the storage permission only the given images are offered.
        }
    }

    private void toggle(String path) {
        // Single mode replaces any mark with the tapped path and returns it immediately, so no
        // count or refresh is needed.
        if (single) {
            selected.clear();
            selected.add(path);
            returnSelected();
            return;
        }
        // remove returning true means the path was marked and is now unmarked; only an unmarked
        // path is checked against the limit. Example: with max 3 and three marked, tapping a
        // fourth shows the toast and changes nothing, while tapping a marked one drops the count
        // to 2.
        if (!selected.remove(path)) {
            if (max > 0 && selected.size() >= max) {
                Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                return;
            }
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        // The label shows the count against the maximum, e.g. 2 of 9 gives "(2/9)", or the count
        // alone when there is no limit.
        confirm.setText(max > 0 ? "确定(" + selected.size() + "/" + max + ")" : "确定(" + selected.size() + ")");
    }

    private void returnSelected() {
        // The result always carries the list, which is empty if confirm is pressed with nothing
        // marked.
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(ImageSelector.SELECT_RESULT, selected));
        finish();
    }

    private void takePhoto() {
        // Without the camera permission this only asks for it; onRequestPermissionsResult calls
        // takePhoto again once the permission is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // Each capture gets a new file in the app's own external pictures folder, named by the
        // current time in milliseconds.
        photo = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The camera app writes to a FileProvider URI for that file with authority package name
        // plus ".fileprovider"; the write grant is what lets it do so.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(capture, REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code is not checked, since the camera request is the only one this activity
        // makes; a denial leaves nothing to do.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePhoto();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file must exist, because an OK result alone does not show that the camera wrote to
        // it.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && photo != null && photo.exists()) {
            // New photos go to the top of the grid before toggle marks them.
            images.add(0, photo.getPath());
            toggle(photo.getPath());
            // Needed when toggle returned early at the limit, so the new photo still appears,
            // unmarked.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter over images; each cell's check box mirrors whether its path is in selected.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled cell when the grid passes one in, and otherwise inflates a new
            // one.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.image_selector_item, parent, false);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at 1/8 of the width and height, 1/64 of the pixels, so a 4000×3000 photo
            // becomes 500×375; a file that cannot be decoded gives a null bitmap and an empty
            // cell.
            options.inSampleSize = 8;
            ((ImageView) view.findViewById(R.id.image_selector_image))
                    .setImageBitmap(BitmapFactory.decodeFile(images.get(position), options));
            ((CheckBox) view.findViewById(R.id.image_selector_check)).setChecked(selected.contains(images.get(position)));
            return view;
        }
    }
}
