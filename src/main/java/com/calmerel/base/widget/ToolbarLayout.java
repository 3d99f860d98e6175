/*
 * Wraps a content view in a RelativeLayout together with a title bar inflated from a layout
 * resource, so the bar is either stacked above the content or drawn over it. The nested Builder
 * gathers the context, content view, status-bar height and transparency flag, and build() passes
 * them to the constructor. The constructor inflates the bar, finds its child views and routes
 * their clicks to one shared listener field. It then adds bar and content in an order chosen by
 * the transparency flag. The public setters later change text, icons, visibility and background on
 * the children found there.
 */
package com.calmerel.base.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerel.base.R;

public class ToolbarLayout extends RelativeLayout {
    private TextView mTvTitle;
    private TextView mTvRight;
    private TextView rightBtn;
    private ImageView backIcon;
    private ImageView rightIconOne;
    private ImageView rightIconTwo;
    protected LinearLayout mTitlebar;
    /**
     * Read at click time rather than captured at construction, so a listener set after building
     * still receives clicks; while it is null, taps are ignored.
     */
    private OnClickListener mOnClickListener;
    private LinearLayout mTitleBarRoot;
    private LinearLayout mTitleRow;

    public static class Builder {

        private Context mContext;
        private View mContentView;
        private boolean isToolbarTranparent;
        private float statusBarHeight;
        private boolean isTitleRightIconVisible;
        private boolean isTitleCentered;


        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(View contentView) {
            mContentView = contentView;
            return this;
        }


        public Builder setStatusBarHeight(float statusBarHeight) {
            this.statusBarHeight = statusBarHeight;
            return this;
        }

        /**
         * If setContentView was never called, mContentView is null and the constructor throws
         * IllegalArgumentException.
         */
        public ToolbarLayout build() {
            return new ToolbarLayout(mContext, mContentView, statusBarHeight, isToolbarTranparent);
        }

        public Builder setToolbarTranparent(final boolean toolbarTranparent) {
            this.isToolbarTranparent = toolbarTranparent;
            return this;
        }

        public Builder setTitleCentered(boolean titleCentered) {
            isTitleCentered = titleCentered;
            return this;
        }

        public Builder setIsTitleRightIconVisible(boolean titleRightIconVisible) {
            isTitleRightIconVisible = titleRightIconVisible;
            return this;
        }

        public Builder setLeftBack(boolean leftBack) {
            return this;
        }
    }

    public interface OnClickListener {

        void onLeftClick();

        void onRightClick();

        void onRightImgOneClick();

        void onRightImgTwoClick();

    }

    public ToolbarLayout(Context context, View view, float statusBarHeight, boolean toolbarTransparent) {
        super(context);

        if (view == null) {
            throw new IllegalArgumentException("The content view can not be null.");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false, so the bar gets layout params suited to this parent but is not
        // added yet; addToolbar adds it later so the constructor can control where it sits in
        // child order.
        mTitlebar = (LinearLayout) inflater.inflate(R.layout.layout_center_title,
                this, false);
        mTvTitle = mTitlebar.findViewById(R.id.tv_title);
        mTvRight = mTitlebar.findViewById(R.id.tv_right);
        rightBtn = mTitlebar.findViewById(R.id.rightBtn);
        backIcon = mTitlebar.findViewById(R.id.backIcon);
        rightIconOne = mTitlebar.findViewById(R.id.rightIconOne);
        rightIconTwo = mTitlebar.findViewById(R.id.rightIconTwo);

        backIcon.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onLeftClick();
            }
        });

        mTvRight.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onRightClick();
            }
        });

        // Both the right text and the right button report onRightClick, so the listener cannot
        // tell which of the two was tapped.
        rightBtn.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onRightClick();
            }
        });
        rightIconOne.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onRightImgOneClick();
            }
        });
        rightIconTwo.setOnClickListener(v -> {
            if (mOnClickListener != null) {
                mOnClickListener.onRightImgTwoClick();
            }
        });
        mTitleBarRoot = mTitlebar.findViewById(R.id.title);
        mTitleRow = mTitlebar.findViewById(R.id.ll_title);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        // A transparent toolbar overlays the content; otherwise the content sits below it
        if (toolbarTransparent) {
            // The content fills the whole layout and is added first, so the bar, added afterwards,
            // is drawn over it.
            addView(view, lp);
            // The float height is truncated by the int cast, e.g. 24.75 becomes a 24 pixel margin.
            addToolbar((int) statusBarHeight);
        } else {
            addToolbar((int) statusBarHeight);
            // The bar is added before this rule is set, and the rule places the content under the
            // view with id title.
            lp.addRule(RelativeLayout.BELOW, R.id.title);
            addView(view, lp);
        }
    }

    private void addToolbar(int statusBarHeight) {
        // The cast assumes the title row's parent is a LinearLayout. The top margin shifts only
        // the row down by the status-bar height, while the bar itself stays aligned to the top of
        // this layout.
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) mTitleRow.getLayoutParams();
        llp.topMargin = statusBarHeight;
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        addView(mTitlebar, layoutParams);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * The right text is made visible each time text is set, so calling this alone is enough to
     * show it.
     */
    public void setRightText(String rightTitle) {
        mTvRight.setVisibility(VISIBLE);
        mTvRight.setText(rightTitle);
    }

    public void showRightBtn(String text) {
        rightBtn.setText(text);
        rightBtn.setVisibility(VISIBLE);
    }

    public void showRightIconOne(int srcId) {
        rightIconOne.setVisibility(VISIBLE);
        rightIconOne.setImageResource(srcId);
    }

    public void showRightIconTwo(int srcId) {
        rightIconTwo.setVisibility(VISIBLE);
        rightIconTwo.setImageResource(srcId);
    }

    public void showBackIcon() {
        backIcon.setVisibility(VISIBLE);
    }

    /**
     * Colours the view with id title, which may be a child of the inflated bar rather than the bar
     * root itself.
     */
    public void setTitlteBarColor(int color) {
        mTitleBarRoot.setBackgroundColor(color);
    }


    /**
     * The parameter is this class's OnClickListener interface, so this overloads rather than
     * overrides View.setOnClickListener; clicks on the layout body are not affected.
     */
    public void setOnClickListener(OnClickListener listener) {
        mOnClickListener = listener;
    }

}
