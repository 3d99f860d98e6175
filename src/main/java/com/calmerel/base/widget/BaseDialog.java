package com.calmerel.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.calmerel.base.utils.ToastUtils;

/**
 * Dialog base: shows getContentView() without a title. Unless useCustomSetting(), the window is
 * centred, 80% of the screen wide, on a transparent background so the layout's own shape shows.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        inflateContent();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        inflateContent();
    }

    /** The layout is there from construction, so callers can fill its views before show(). */
    private void inflateContent() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentView());
    }

    protected abstract int getContentView();

    /** true: the subclass sizes and places the window itself. */
    protected boolean useCustomSetting() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (!useCustomSetting() && window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void showToast(String msg) {
        ToastUtils.showToast(getContext(), msg);
    }
}
