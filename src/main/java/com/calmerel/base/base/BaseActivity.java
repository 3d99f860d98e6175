package com.calmerel.base.base;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.calmerel.base.utils.KJActivityStack;
import com.calmerel.base.utils.ToastUtils;
import com.calmerel.base.widget.ToolbarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Base of every screen. It inflates getContentView(), optionally inside a pull-to-refresh layout
 * and under the ToolbarLayout title bar, draws behind a transparent status bar unless
 * hasStatusBar(), keeps itself in KJActivityStack, registers with EventBus when asked, and owns
 * the loading and percentage dialogs.
 * Order in onCreate: the screen is built, then initWidget, then initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView, OnRefreshListener {

    private View mContentView;
    private ToolbarLayout mToolbar;
    private SmartRefreshLayout mRefreshLayout;
    private ProgressDialog mLoadingDialog;
    private ProgressDialog mPercentDialog;

    protected abstract int getContentView();

    protected abstract void initWidget(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    /** true: a light status bar with dark icons. */
    protected abstract boolean isStatusBarWhite();

    protected boolean isToolbarEnable() {
        return true;
    }

    /** true: the title bar has no background and lies over the content instead of above it. */
    protected boolean isToolbarTransparent() {
        return false;
    }

    /** Only screens with @Subscribe methods may return true. */
    protected boolean isEventBusRegistered() {
        return false;
    }

    /** true: showContentView() (a request's success) switches the content visible. */
    protected boolean hasBaseLayout() {
        return true;
    }

    /** true: the content keeps clear of the status bar instead of drawing behind it. */
    protected boolean hasStatusBar() {
        return false;
    }

    protected boolean isSmartRefreshLayoutEnabled() {
        return false;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    protected void onToolbarLeftClick() {
        onBackPressed();
    }

    protected void onToolbarRightClick() {
    }

    protected void onToolbarRightImgOneClick() {
    }

    protected void onToolbarRightImgTwoClick() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KJActivityStack.create().addActivity(this);
        setupStatusBar();
        setContentView(buildScreen());
        if (isEventBusRegistered()) {
            EventBus.getDefault().register(this);
        }
        initWidget(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (isEventBusRegistered()) {
            EventBus.getDefault().unregister(this);
        }
        dismiss(mLoadingDialog);
        dismiss(mPercentDialog);
        KJActivityStack.create().removeActivity(this);
        super.onDestroy();
    }

    private void setupStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        int flags = 0;
        if (!hasStatusBar()) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (isStatusBarWhite()) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private int statusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    private View buildScreen() {
        mContentView = LayoutInflater.from(this).inflate(getContentView(), null);
        View screen = mContentView;
        if (isSmartRefreshLayoutEnabled()) {
            mRefreshLayout = new SmartRefreshLayout(this);
            mRefreshLayout.addView(screen, match());
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setEnableLoadMore(isLoadMoreEnabled());
            screen = mRefreshLayout;
        }
        if (isToolbarEnable()) {
            mToolbar = new ToolbarLayout.Builder(this).setContentView(screen)
                    .setStatusBarHeight(hasStatusBar() ? 0 : statusBarHeight())
                    .setToolbarTranparent(isToolbarTransparent()).build();
            if (isToolbarTransparent()) {
                mToolbar.setTitlteBarColor(Color.TRANSPARENT);
            }
            mToolbar.setTitle(String.valueOf(getTitle()));
            mToolbar.setOnClickListener(new ToolbarLayout.OnClickListener() {
                @Override
                public void onLeftClick() {
                    onToolbarLeftClick();
                }

                @Override
                public void onRightClick() {
                    onToolbarRightClick();
                }

                @Override
                public void onRightImgOneClick() {
                    onToolbarRightImgOneClick();
                }

                @Override
                public void onRightImgTwoClick() {
                    onToolbarRightImgTwoClick();
                }
            });
            screen = mToolbar;
        } else if (hasStatusBar()) {
            screen.setFitsSystemWindows(true);
        }
        return screen;
    }

    private static ViewGroup.LayoutParams match() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The inflated getContentView() root, without the wrappers. */
    public View getActContentView() {
        return mContentView;
    }

    /** Every title set on the activity (setTitle, the Kotlin title property) shows in the title bar. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mToolbar != null) {
            mToolbar.setTitle(title == null ? "" : title.toString());
        }
    }

    /** Shows the back icon; its click goes to onToolbarLeftClick(). The text is not shown. */
    public void showBack(String text) {
        if (mToolbar != null) mToolbar.showBackIcon();
    }

    public void showRightOne(int resId) {
        if (mToolbar != null) mToolbar.showRightIconOne(resId);
    }

    public void showRightTwo(int resId) {
        if (mToolbar != null) mToolbar.showRightIconTwo(resId);
    }

    public void setRightText(String text) {
        if (mToolbar != null) mToolbar.setRightText(text);
    }

    public void showRightBtn(String text) {
        if (mToolbar != null) mToolbar.showRightBtn(text);
    }

    public void finishRefreshing() {
        if (mRefreshLayout != null) mRefreshLayout.finishRefresh();
    }

    public void finishLoadMoreWithNoMoreData() {
        if (mRefreshLayout != null) mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showContentView() {
        if (hasBaseLayout() && mContentView != null) mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void startProgressDialog() {
        startProgressDialog("加载中");
    }

    /** The plain loading dialog, with a message. */
    public void startProgressDialog(String msg) {
        showNewProgress(msg);
    }

    /** Shows the loading dialog with msg, or changes the message of the one showing. */
    public void showNewProgress(String msg) {
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        mLoadingDialog.setMessage(msg);
        if (!mLoadingDialog.isShowing() && !isFinishing()) {
            mLoadingDialog.show();
        }
    }

    /** Closes the loading dialog (startProgressDialog, showNewProgress). */
    @Override
    public void stopProgressDialog() {
        dismiss(mLoadingDialog);
    }

    /** Opens the percentage dialog at progress, with desc as its text. */
    public void showProgressWithDesc(int progress, String desc) {
        if (mPercentDialog == null) {
            mPercentDialog = new ProgressDialog(this);
            mPercentDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mPercentDialog.setMax(100);
            mPercentDialog.setCancelable(false);
        }
        mPercentDialog.setProgress(progress);
        mPercentDialog.setMessage(desc);
        if (!mPercentDialog.isShowing() && !isFinishing()) {
            mPercentDialog.show();
        }
    }

    /** Sets the percentage dialog, or else the showing loading dialog's text, to percent. */
    public void showProgressValue(int percent) {
        if (mPercentDialog != null && mPercentDialog.isShowing()) {
            mPercentDialog.setProgress(percent);
            mPercentDialog.setMessage(percent + "%");
        } else if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.setMessage(percent + "%");
        }
    }

    /** Closes the percentage dialog. */
    public void dismissProgress() {
        dismiss(mPercentDialog);
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
