/*
 * Turns an image button into a control for an AR model: a quick tap sends its operation to
 * NodeTransformController once, and a hold sends it again and again. setOperators picks the
 * operation code (1 to 8) and the ARCore Camera sent with every command. Until it is called the
 * code is 0, so nothing is sent and freshBg leaves the background alone. onTouchEvent schedules
 * three Runnables on one Handler: the tap task 50 ms after a quick release, the hold task 350 ms
 * after a down, and the repeat task, which the hold task starts and which reposts itself until an
 * up or cancel removes it.
 */
package com.calmerel.sucailib.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.google.ar.core.Camera;
import com.calmerel.sucailib.R;
import com.calmerel.sucailib.ar.controllor.NodeTransformController;
import com.calmerel.sucailib.ar.controllor.OperationType;

public class LongPressImageButton extends AppCompatImageButton {

    /**
     * Operation codes for setOperators; each selects one OperationType in both command tasks and
     * one normal/pressed drawable pair in freshBg.
     */
    public static final int LONG_LEFT = 1;
    public static final int LONG_RIGHT = 2;
    public static final int LONG_UP = 3;
    public static final int LONG_DOWN = 4;
    public static final int LONG_IMPLIFY = 5;
    public static final int LONG_REDUCE = 6;
    public static final int LONG_LEFTROTATION = 7;
    public static final int LONG_RIGHTROTATION = 8;
    /**
     * Gap in ms between repeats of a held button, and also the wait after a hold is detected, so
     * the first command of a hold goes out 350 + 100 = 450 ms after the down.
     */
    public static final int LONG_PRESS_INTERVAL = 100;
    private long mLastDownTime;
    private long mLastUpTime;
    private long mFirstClick;
    private long mSecondClick;
    /**
     * Set when a second down lands within MAX_LONG_PRESS_TIME of the first; it blocks the tap
     * command on that release and is cleared on up, on a 5 px move on both axes and on cancel.
     */
    private boolean isDoubleClick = false;
    /**
     * Longest down-to-up time that still counts as a tap, the delay before a hold is detected, and
     * the widest gap between two downs that counts as a double tap.
     */
    private int MAX_LONG_PRESS_TIME = 350;
    /**
     * Delay before a tap's command is sent; a second down within this time after the release can
     * still cancel it.
     */
    private int MAX_SINGLE_CLICK_TIME = 50;
    /**
     * Pixel slop: a release farther than this from the down point on either axis is not a tap.
     */
    private int MAX_MOVE_FOR_CLICK = 50;
    private int mDownX;
    private int mDownY;
    private int mMoveX;
    private int mMoveY;
    private int mUpX;
    private int mUpY;
    private int longClickOperation = 0;
    private int mClickcount;
    /**
     * Built without a Looper argument, so it posts to the thread that constructs the view; the
     * tasks then run in turn with the touch events on that thread.
     */
    private Handler mBaseHandler = new Handler();
    Camera arCoreCamera;

    // Repeats the operation every LONG_PRESS_INTERVAL ms while the button is held.
    private Runnable mLongTask = new Runnable() {
        public void run() {
            // A code outside 1 to 8 matches no case, so nothing is sent and the task does not post
            // itself again.
            switch (longClickOperation) {
                case LONG_LEFT:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_LEFT, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_RIGHT:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_RIGHT, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_UP:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_UP, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_DOWN:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_DOWN, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_IMPLIFY:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.SCALE_ADD, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_REDUCE:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.SCALE_REDUCE, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_LEFTROTATION:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.ROT_LEFT, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
                case LONG_RIGHTROTATION:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.ROT_RIGHT, arCoreCamera);
                    mBaseHandler.postDelayed(this, LONG_PRESS_INTERVAL);
                    break;
            }
        }
    };

    /**
     * Runs once a finger has stayed down for MAX_LONG_PRESS_TIME and only arms the repeat, so a
     * release between 350 and 450 ms removes mLongTask before its first run and sends nothing.
     */
    private Runnable mLongPressTask = new Runnable() {
        public void run() {
            mBaseHandler.postDelayed(mLongTask, LONG_PRESS_INTERVAL);
            mClickcount = 0;
        }
    };

    /**
     * Sends the operation once after a quick release, unless a new down within
     * MAX_SINGLE_CLICK_TIME has removed it first.
     */
    private Runnable mSingleClickTask = new Runnable() {
        public void run() {
            NodeTransformController.getOperationControllor().getModel();
            switch (longClickOperation) {
                case LONG_LEFT:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_LEFT, arCoreCamera);
                    break;
                case LONG_RIGHT:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_RIGHT, arCoreCamera);
                    break;
                case LONG_UP:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_UP, arCoreCamera);
                    break;
                case LONG_DOWN:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.TRANS_DOWN, arCoreCamera);
                    break;
                case LONG_IMPLIFY:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.SCALE_ADD, arCoreCamera);
                    break;
                case LONG_REDUCE:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.SCALE_REDUCE, arCoreCamera);
                    break;
                case LONG_LEFTROTATION:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.ROT_LEFT, arCoreCamera);
                    break;
                case LONG_RIGHTROTATION:
                    NodeTransformController.getOperationControllor().
                            sendOperationCmd(OperationType.ROT_RIGHT, arCoreCamera);
                    break;
                default:
                    break;
            }
            mClickcount = 0;
        }
    };

    public LongPressImageButton(Context context) {
        super(context);
        init();
    }

    public LongPressImageButton(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public LongPressImageButton(Context context, AttributeSet set, int defAttr) {
        super(context, set, defAttr);
        init();
    }

    /**
     * Sets both values the tasks read; call it before the first touch, since the code picks the
     * command and the drawable pair.
     */
    public void setOperators(int operation, Camera camera) {
        longClickOperation = operation;
        arCoreCamera = camera;
    }

    public Camera getCamera() {
        return arCoreCamera;
    }

    public void setCamera(Camera camera) {
        arCoreCamera = camera;
    }

    public void init() {

    }

    /**
     * Swaps between the pressed and normal drawable of the current operation; with code 0 or any
     * unknown code the background stays as it is.
     */
    public void freshBg(boolean isDown) {
        switch (longClickOperation) {
            case LONG_LEFT:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_left_trans_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_left_trans_normal);
                }
                break;
            case LONG_RIGHT:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_right_trans_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_right_trans_normal);
                }
                break;
            case LONG_UP:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_up_trans_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_up_trans_normal);
                }
                break;
            case LONG_DOWN:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_down_trans_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_down_trans_normal);
                }
                break;
            case LONG_IMPLIFY:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_imply_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_imply_normal);
                }
                break;
            case LONG_REDUCE:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_reduce_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_reduce_normal);
                }
                break;
            case LONG_LEFTROTATION:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_left_rot_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_left_rot_normal);
                }
                break;
            case LONG_RIGHTROTATION:
                if (isDown) {
                    setBackgroundResource(R.drawable.ic_right_rot_pressed);
                } else {
                    setBackgroundResource(R.drawable.ic_right_rot_normal);
                }
                break;
        }
    }

    /**
     * Handles the whole gesture itself without calling super.onTouchEvent, and returns true so the
     * view goes on receiving the MOVE and UP events of each gesture it starts.
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                freshBg(true);
                mLastDownTime = System.currentTimeMillis();
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                mClickcount++;
                // A new down cancels a tap command still waiting out its 50 ms, which is what lets
                // a fast second tap become a double tap.
                if (mSingleClickTask != null) {
                    mBaseHandler.removeCallbacks(mSingleClickTask);
                }
                if (!isDoubleClick) {
                    mBaseHandler.postDelayed(mLongPressTask, MAX_LONG_PRESS_TIME);
                }
                // Example: down at 0 ms and up at 80 ms post the tap for 130 ms; a second down at
                // 110 ms removes it, makes the count 2, and 110 - 0 <= 350 marks a double tap,
                // whose release then sends nothing.
                if (1 == mClickcount) {
                    mFirstClick = System.currentTimeMillis();
                } else if (mClickcount == 2) {
                    mSecondClick = System.currentTimeMillis();
                    if (mSecondClick - mFirstClick <= MAX_LONG_PRESS_TIME) {
                        isDoubleClick = true;
                        mClickcount = 0;
                        mFirstClick = 0;
                        mSecondClick = 0;
                        mBaseHandler.removeCallbacks(mSingleClickTask);
                        mBaseHandler.removeCallbacks(mLongPressTask);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                freshBg(false);
                mLastUpTime = System.currentTimeMillis();
                mUpX = (int) event.getX();
                mUpY = (int) event.getY();
                // Within MAX_MOVE_FOR_CLICK on both axes the release may be a tap; otherwise the
                // count is reset and no tap command is posted.
                if (Math.abs(mUpX - mDownX) <= MAX_MOVE_FOR_CLICK && Math.abs(mUpY - mDownY) <= MAX_MOVE_FOR_CLICK) {
                    // Released within 350 ms means a tap, so the pending hold is cancelled and the
                    // tap posted; a longer press was a hold, whose repeats are stopped below.
                    if (mLastUpTime - mLastDownTime <= MAX_LONG_PRESS_TIME) {
                        mBaseHandler.removeCallbacks(mLongPressTask);
                        if (!isDoubleClick) {
                            mBaseHandler.postDelayed(mSingleClickTask, MAX_SINGLE_CLICK_TIME);
                        }
                    } else {
                        mClickcount = 0;
                    }
                } else {
                    mClickcount = 0;
                }
                if (isDoubleClick) {
                    isDoubleClick = false;
                }
                if (mLongTask != null) {
                    mBaseHandler.removeCallbacks(mLongTask);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveX = (int) event.getX();
                mMoveY = (int) event.getY();
                int disX = Math.abs(mMoveX - mDownX);
                int disY = Math.abs(mMoveY - mDownY);
                // Only a move past 50 px on both axes at once cancels the pending hold and tap; a
                // straight horizontal or vertical drag does not.
                if (disX > MAX_MOVE_FOR_CLICK && disY > MAX_MOVE_FOR_CLICK) {
                    mBaseHandler.removeCallbacks(mLongPressTask);
                    mBaseHandler.removeCallbacks(mSingleClickTask);
                    isDoubleClick = false;
                    mClickcount = 0;
                }
                // A move of at least 5 px on both axes ends any double-tap sequence, so the next
                // down counts as a first tap.
                if (disX >= 5 && disY >= 5) {
                    isDoubleClick = false;
                    mClickcount = 0;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A parent took the gesture: the button is released and sends nothing more.
                freshBg(false);
                mBaseHandler.removeCallbacks(mLongPressTask);
                mBaseHandler.removeCallbacks(mLongTask);
                isDoubleClick = false;
                mClickcount = 0;
                break;
            default:
                break;
        }
        return true;
    }
}
