/*
 * Builds a ViewPager page's view, wraps it in a pull-to-refresh layout when enabled, and holds
 * data loading back until the page is both resumed and the pager's current page. onResume and
 * setUserVisibleHint both lead to becameVisible, which uses the mDataLoaded flag to run initData
 * once per created view and then calls onFragmentResume. EventBus registration lasts from onCreate
 * to onDestroy, while the loading dialog is closed together with the view.
 */
package com.calmerel.base.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calmerel.base.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment base for ViewPager pages. Its view is getLayoutId(), optionally inside a pull-to-refresh
 * layout; initKtWidgets() runs once the view exists. initData() runs the first time the page is
 * visible (resumed and the pager's current page), and onFragmentResume() each time it becomes
 * visible: after initData, on every switch to this tab, and on every resume while shown.
 */
public abstract class LazyFragment extends Fragment implements BaseView, OnRefreshListener {

    /**
     * Set from getActivity() in onAttach and used as the loading dialog's Context;
     * startProgressDialog returns early while it is null.
     */
    protected FragmentActivity mActivity;
    /**
     * The inflated layout root, not the refresh wrapper, so showContentView changes the page's own
     * layout.
     */
    private View mContentView;
    /**
     * Null unless isSmartRefreshLayoutEnabled(); finishRefreshing and finishLoadMoreWithNoMoreData
     * then do nothing.
     */
    private SmartRefreshLayout mRefreshLayout;
    private ProgressDialog mLoadingDialog;
    /**
     * Cleared in onViewCreated, so a page whose view is destroyed and rebuilt runs initData again
     * the next time it becomes visible.
     */
    private boolean mDataLoaded;

    protected abstract int getLayoutId();

    protected abstract void initData();

    /** true: the page keeps clear of a transparent status bar (top padding of its height). */
    protected abstract boolean needBuildTransparentStatusbar();

    protected void initKtWidgets() {
    }

    protected void onFragmentResume() {
    }

    protected boolean isSmartRefreshLayoutEnabled() {
        return false;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /** Only fragments with @Subscribe methods may return true. */
    protected boolean isEventBusRegistered() {
        return false;
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy unregisters under the same check, so the override must return the same value
        // at both points or the register and unregister calls no longer pair up.
        if (isEventBusRegistered()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(getLayoutId(), container, false);
        View view = mContentView;
        if (isSmartRefreshLayoutEnabled()) {
            mRefreshLayout = new SmartRefreshLayout(inflater.getContext());
            // The content fills the refresh layout, and the wrapper, not the content, becomes the
            // view that is returned.
            mRefreshLayout.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setEnableLoadMore(isLoadMoreEnabled());
            view = mRefreshLayout;
        }
        // The padding goes on whichever view is returned (the wrapper when refresh is on) and adds
        // to the layout's own top padding; when the status_bar_height resource is not found, no
        // padding is added.
        if (needBuildTransparentStatusbar()) {
            int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + getResources().getDimensionPixelSize(id),
                        view.getPaddingRight(), view.getPaddingBottom());
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset before initKtWidgets so the next becameVisible treats the new view as not yet
        // loaded.
        mDataLoaded = false;
        initKtWidgets();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment outside a pager keeps the default hint of true, so it loads on its first
        // onResume; a pager's non-current page has false here and waits for setUserVisibleHint.
        if (getUserVisibleHint()) {
            becameVisible();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can set the hint before the view exists or before resume; those calls do
        // nothing and onResume makes the load later. A false hint does nothing.
        if (isVisibleToUser && isResumed() && getView() != null) {
            becameVisible();
        }
    }

    private void becameVisible() {
        // The flag is set before initData, and on the first visible time initData runs before
        // onFragmentResume.
        if (!mDataLoaded) {
            mDataLoaded = true;
            initData();
        }
        onFragmentResume();
    }

    @Override
    public void onDestroyView() {
        // Closes a loading dialog that is still open when the page's view goes away; the dialog
        // object itself is kept for reuse.
        stopProgressDialog();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (isEventBusRegistered()) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void finishRefreshing() {
        if (mRefreshLayout != null) mRefreshLayout.finishRefresh();
    }

    public void finishLoadMoreWithNoMoreData() {
        if (mRefreshLayout != null) mRefreshLayout.finishLoadMoreWithNoMoreData();
    }

    @Override
    public void showContentView() {
        if (mContentView != null) mContentView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void startProgressDialog() {
        // No dialog is shown while the fragment has no activity or its activity is finishing.
        if (mActivity == null || mActivity.isFinishing()) return;
        // Created once with a fixed message; later calls only show it again.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(mActivity);
            mLoadingDialog.setMessage("加载中");
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) mLoadingDialog.show();
    }

    @Override
    public void stopProgressDialog() {
        // Does nothing when the dialog was never created or is already closed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }
}
