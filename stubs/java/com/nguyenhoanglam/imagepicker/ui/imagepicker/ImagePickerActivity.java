// Stand-in for ImagePicker's picker screen: lists the media store's images and returns the picks as Image objects with their file paths.
package com.nguyenhoanglam.imagepicker.ui.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nguyenhoanglam.imagepicker.model.Image;

import java.util.ArrayList;

public class ImagePickerActivity extends Activity {

    private final ArrayList<Image> images = new ArrayList<>();
    private ListView list;
    private boolean multiple;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra(ImagePicker.EXTRA_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        multiple = getIntent().getBooleanExtra(ImagePicker.EXTRA_MULTIPLE, false);
        ArrayList<String> names = new ArrayList<>();
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                images.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2)));
                names.add(cursor.getString(1));
            }
        }
        // A plain text list of file names, with no thumbnails or folders, stands in for the real
        // picker's image grid.
        list = new ListView(this);
        list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, names));
        // One image is picked with a tap; several are ticked, then Done.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!multiple) done();
        });
        setContentView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (multiple) menu.add(android.R.string.ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return multiple;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        done();
        return true;
    }

    private void done() {
        int maxSize = getIntent().getIntExtra(ImagePicker.EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        SparseBooleanArray checked = list.getCheckedItemPositions();
        ArrayList<Image> picked = new ArrayList<>();
        // Ticks past maxSize are dropped without notice, keeping the first ones in list order, and
        // no tick gives RESULT_CANCELED; the real picker refuses the extra tick and shows its
        // limit message.
        for (int i = 0; i < images.size() && picked.size() < maxSize; i++) {
            if (checked.get(i)) picked.add(images.get(i));
        }
        if (picked.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES, picked));
        }
        finish();
    }
}
