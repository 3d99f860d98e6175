// Stand-in for MaterialFilePicker 1.9.1's com.nbsp.materialfilepicker.MaterialFilePicker (not served):
// collects the picker's options and starts FilePickerActivity for a result.
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

public class MaterialFilePicker {
    private Activity activity;
    private boolean closeMenu;
    private String rootPath;
    private boolean hiddenFiles;
    private CharSequence title;
    private int requestCode;

    public MaterialFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public MaterialFilePicker withCloseMenu(boolean closeMenu) {
        this.closeMenu = closeMenu;
        return this;
    }

    public MaterialFilePicker withRootPath(String rootPath) {
        this.rootPath = rootPath;
        return this;
    }

    public MaterialFilePicker withHiddenFiles(boolean show) {
        this.hiddenFiles = show;
        return this;
    }

    /** No file filter is set by the app, so whether it would apply to directories changes nothing. */
    public MaterialFilePicker withFilterDirectories(boolean filter) {
        return this;
    }

    public MaterialFilePicker withTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public MaterialFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class)
                .putExtra(FilePickerActivity.ARG_CLOSEABLE, closeMenu)
                .putExtra(FilePickerActivity.ARG_START_PATH, rootPath)
                .putExtra(FilePickerActivity.ARG_SHOW_HIDDEN, hiddenFiles)
                .putExtra(FilePickerActivity.ARG_TITLE, title);
        // Without withActivity this fails with a NullPointerException; MaterialFilePicker instead
        // throws a RuntimeException telling the caller to set an activity or fragment.
        activity.startActivityForResult(intent, requestCode);
    }
}
