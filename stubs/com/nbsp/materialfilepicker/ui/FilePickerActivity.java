// Stand-in for MaterialFilePicker 1.9.1's com.nbsp.materialfilepicker.ui.FilePickerActivity (not
// served): a list of the folders and files under the start path; a folder opens it, a file returns
// its path as the extra result_file_path, back goes up to the start path and then cancels.
package com.nbsp.materialfilepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilePickerActivity extends Activity {
    public static final String ARG_START_PATH = "arg_start_path";
    public static final String ARG_SHOW_HIDDEN = "arg_show_hidden";
    public static final String ARG_CLOSEABLE = "arg_closeable";
    public static final String ARG_TITLE = "arg_title";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private File start;
    private File current;
    private boolean showHidden;
    private final List<File> entries = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(ARG_START_PATH);
        start = new File(path != null ? path : Environment.getExternalStorageDirectory().getAbsolutePath());
        showHidden = getIntent().getBooleanExtra(ARG_SHOW_HIDDEN, false);
        CharSequence title = getIntent().getCharSequenceExtra(ARG_TITLE);
        if (title != null) setTitle(title);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            File chosen = entries.get(position);
            if (chosen.isDirectory()) {
                open(chosen);
            } else {
                setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, chosen.getAbsolutePath()));
                finish();
            }
        });
        setContentView(list);
        open(start);
    }

    private void open(File dir) {
        current = dir;
        File[] files = dir.listFiles();
        entries.clear();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) if (showHidden || !f.isHidden()) entries.add(f);
        }
        adapter.clear();
        for (File f : entries) adapter.add(f.isDirectory() ? f.getName() + "/" : f.getName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (getIntent().getBooleanExtra(ARG_CLOSEABLE, false)) menu.add(0, 1, 0, "Close").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (!current.equals(start) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }
}
