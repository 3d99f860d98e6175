// Stand-in for GSYVideoPlayer 7.1.x's com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer (not
// served; the real one plays through native ijkplayer): a video view playing through Android's
// MediaPlayer onto a TextureView, with a top bar (back, title), a bottom bar (full screen), a bottom
// progress line and a start/pause button; a tap on the video shows or hides the bars. Window full
// screen puts a second player over the activity's content that shows the same playback.
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;

public class StandardGSYVideoPlayer extends FrameLayout {
    protected ViewGroup mTopContainer;
    protected ViewGroup mBottomContainer;
    protected ProgressBar mBottomProgressBar;
    protected View mStartButton;

    private final boolean fullFlag;
    private TextureView textureView;
    private Surface surface;
    private TextView titleTextView;
    private ImageView backButton;
    private ImageView fullscreenButton;
    private ImageView lockButton;
    private boolean locked;

    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private String url;
    private String title;
    private boolean looping;
    private boolean rotateWithSystem = true;
    private boolean needLockFull;
    private GSYSampleCallBack callBack;
    private LockClickListener lockClickListener;

    /** For the full-screen player: the player whose playback it shows; null otherwise. */
    private StandardGSYVideoPlayer origin;
    private StandardGSYVideoPlayer fullPlayer;
    private boolean hidActionBar, hidStatusBar;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            MediaPlayer mp = owner().mediaPlayer;
            if (mp != null && owner().prepared && mp.getDuration() > 0) {
                mBottomProgressBar.setProgress((int) (100L * mp.getCurrentPosition() / mp.getDuration()));
            }
            postDelayed(this, 500);
        }
    };

    public StandardGSYVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        this.fullFlag = fullFlag != null && fullFlag;
        init(context);
    }

    public StandardGSYVideoPlayer(Context context) {
        this(context, false);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.fullFlag = false;
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (owner().mediaPlayer != null && owner().shownOn() == StandardGSYVideoPlayer.this) {
                    owner().mediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                surface = null;
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        textureView.setOnClickListener(v -> toggleWidgets());

        LinearLayout top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER_VERTICAL);
        top.setBackgroundColor(0x88000000);
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(v -> {
            if (fullFlag) quitFullscreen();
        });
        top.addView(backButton);
        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        top.addView(titleTextView);
        mTopContainer = top;
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        bottom.setBackgroundColor(0x88000000);
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(fullFlag ? android.R.drawable.ic_menu_close_clear_cancel : android.R.drawable.ic_menu_crop);
        if (fullFlag) fullscreenButton.setOnClickListener(v -> quitFullscreen());
        bottom.addView(fullscreenButton);
        mBottomContainer = bottom;
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mBottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mBottomProgressBar.setMax(100);
        addView(mBottomProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        ImageView start = new ImageView(context);
        start.setImageResource(android.R.drawable.ic_media_play);
        start.setOnClickListener(v -> clickStart());
        mStartButton = start;
        addView(start, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        lockButton = new ImageView(context);
        lockButton.setImageResource(android.R.drawable.ic_lock_idle_lock);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(v -> {
            locked = !locked;
            lockButton.setImageResource(locked ? android.R.drawable.ic_lock_lock : android.R.drawable.ic_lock_idle_lock);
            if (locked) hideAllWidget(); else showAllWidget();
            if (lockClickListener != null) lockClickListener.onClick(v, locked);
        });
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setUp(String url, String title) {
        this.url = url;
        this.title = title;
        titleTextView.setText(title);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (owner().mediaPlayer != null) owner().mediaPlayer.setLooping(looping);
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }

    public boolean isRotateWithSystem() {
        return rotateWithSystem;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        lockButton.setVisibility(fullFlag && needLockFull ? VISIBLE : GONE);
    }

    public void setVideoAllCallBack(GSYSampleCallBack callBack) {
        this.callBack = callBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public boolean isIfCurrentIsFullscreen() {
        return fullFlag;
    }

    /** The player on screen: the full-screen one while it is shown, this one otherwise. */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return fullPlayer != null ? fullPlayer : this;
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public void hideAllWidget() {
        setViewShowState(mTopContainer, INVISIBLE);
        setViewShowState(mBottomContainer, INVISIBLE);
        setViewShowState(mStartButton, INVISIBLE);
    }

    private void showAllWidget() {
        setViewShowState(mTopContainer, VISIBLE);
        setViewShowState(mBottomContainer, VISIBLE);
        setViewShowState(mStartButton, VISIBLE);
    }

    /**
     * Controls shown by a tap stay up until the next tap, whereas the library hides them again by
     * itself after a timeout.
     */
    private void toggleWidgets() {
        if (locked) return;
        if (mBottomContainer.getVisibility() == VISIBLE) hideAllWidget(); else showAllWidget();
    }

    /** Starts playing the URL from the beginning. */
    public void startPlayLogic() {
        StandardGSYVideoPlayer owner = owner();
        owner.releasePlayer();
        MediaPlayer mp = new MediaPlayer();
        owner.mediaPlayer = mp;
        mp.setLooping(looping);
        mp.setOnPreparedListener(p -> {
            owner.prepared = true;
            p.start();
            owner.updateStartButtons();
            if (callBack != null) callBack.onPrepared(url);
        });
        // Completion only refreshes the start buttons, so the callback gets no onAutoComplete,
        // which the library's callbacks would receive.
        mp.setOnCompletionListener(p -> owner.updateStartButtons());
        // An error only frees the player and reports nothing, whereas the library would tell the
        // callback through onPlayError.
        mp.setOnErrorListener((p, what, extra) -> {
            owner.releasePlayer();
            return true;
        });
        try {
            mp.setDataSource(url);
            Surface s = owner.shownOn().surface;
            if (s != null) mp.setSurface(s);
            mp.prepareAsync();
        } catch (Exception e) {
            owner.releasePlayer();
        }
        removeCallbacks(progressTicker);
        post(progressTicker);
    }

    private void clickStart() {
        MediaPlayer mp = owner().mediaPlayer;
        if (mp == null) {
            startPlayLogic();
        } else if (owner().prepared) {
            if (mp.isPlaying()) mp.pause(); else mp.start();
            owner().updateStartButtons();
        }
    }

    /** Stops playback and frees the MediaPlayer. */
    public void release() {
        owner().releasePlayer();
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        updateStartButtons();
    }

    private void updateStartButtons() {
        boolean playing = mediaPlayer != null && prepared && mediaPlayer.isPlaying();
        int icon = playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        ((ImageView) mStartButton).setImageResource(icon);
        if (fullPlayer != null) ((ImageView) fullPlayer.mStartButton).setImageResource(icon);
    }

    private StandardGSYVideoPlayer owner() {
        return origin != null ? origin : this;
    }

    private StandardGSYVideoPlayer shownOn() {
        return fullPlayer != null ? fullPlayer : this;
    }

    /**
     * Shows this playback in a player over the whole activity, hiding the action bar and the status
     * bar if asked; answers that player.
     */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        Activity activity = (Activity) context;
        StandardGSYVideoPlayer full = new StandardGSYVideoPlayer(context, true);
        full.origin = this;
        full.setUp(url, title);
        full.looping = looping;
        full.rotateWithSystem = rotateWithSystem;
        full.callBack = callBack;
        full.lockClickListener = lockClickListener;
        full.setNeedLockFull(needLockFull);
        fullPlayer = full;
        full.hidActionBar = actionBar && activity instanceof AppCompatActivity
                && ((AppCompatActivity) activity).getSupportActionBar() != null;
        if (full.hidActionBar) ((AppCompatActivity) activity).getSupportActionBar().hide();
        full.hidStatusBar = statusBar;
        if (statusBar) activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(full, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateStartButtons();
        full.post(full.progressTicker);
        return full;
    }

    /** On the full-screen player: takes it away and shows the playback on the original player again. */
    public void quitFullscreen() {
        if (!fullFlag || origin == null) return;
        Activity activity = (Activity) getContext();
        removeCallbacks(progressTicker);
        ((ViewGroup) getParent()).removeView(this);
        if (hidActionBar) ((AppCompatActivity) activity).getSupportActionBar().show();
        if (hidStatusBar) activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        origin.fullPlayer = null;
        if (origin.mediaPlayer != null) origin.mediaPlayer.setSurface(origin.surface);
        if (callBack != null) callBack.onQuitFullscreen(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(progressTicker);
    }
}
