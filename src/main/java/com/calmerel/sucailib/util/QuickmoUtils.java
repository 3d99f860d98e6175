package com.calmerel.sucailib.util;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;

import com.calmerel.lightidlib.engine.QuicmoInfo;
import com.calmerel.lightidlib.engine.QuicmoStatus;

import java.util.List;

/**
 * Turns the scanning SDK's per-frame results into the scan screen's overlay, status text and the
 * "code recognised" event.
 */
public class QuickmoUtils {

    /** A code was decoded, is registered and has a position. */
    public interface ScanResult {
        void onScanOk(QuicmoInfo quicmo);
    }

    /** The status of the scan, as text for the user. */
    public interface ScanCallback {
        void freshScanText(String statusStr);
    }

    private final ScanResult listener;
    private ScanCallback callback;
    private boolean stopDraw;
    private boolean detected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickmoUtils(Activity activity, ScanResult listener) {
        this.listener = listener;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * activity.getResources().getDisplayMetrics().density);
    }

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /** While true, results are neither drawn nor reported. */
    public void setStopDraw(boolean stopDraw) {
        this.stopDraw = stopDraw;
    }

    /** Whether any code has been in a frame since this was made. */
    public boolean isDetectQuicmo() {
        return detected;
    }

    /**
     * Marks each code of the frame on the overlay (green when recognised, yellow otherwise),
     * shows the status of the first and reports the first recognised one to the listener.
     */
    public void drawView(SurfaceHolder holder, List<? extends QuicmoInfo> list) {
        if (stopDraw) return;
        Canvas canvas = holder == null ? null : holder.lockCanvas();
        if (canvas != null) canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        QuicmoInfo found = null;
        QuicmoStatus status = null;
        if (list != null) {
            for (QuicmoInfo info : list) {
                if (status == null) status = info.getQuicmoStatus();
                boolean ok = info.getQuicmoStatus() == QuicmoStatus.READY && info.getQuicmo() != 0;
                if (ok && found == null) found = info;
                if (canvas != null) {
                    paint.setColor(ok ? Color.GREEN : Color.YELLOW);
                    float radius = canvas.getWidth() / 12f;
                    canvas.drawCircle(info.getIconPosInCameraFrameX() * canvas.getWidth(),
                            info.getIconPosInCameraFrameY() * canvas.getHeight(), radius, paint);
                }
            }
        }
        if (canvas != null) holder.unlockCanvasAndPost(canvas);
        if (list != null && !list.isEmpty()) detected = true;
        if (callback != null) callback.freshScanText(statusText(status));
        if (found != null) listener.onScanOk(found);
    }

    static String statusText(QuicmoStatus status) {
        if (status == null || status == QuicmoStatus.NOT_DETECTED) return "请将摄像头对准快码";
        switch (status) {
            case NOT_DECODED:
                return "正在识别快码…";
            case INVALID_POSITION:
                return "请将快码移到画面中央";
            case NOT_REGISTERED:
                return "该快码尚未注册";
            default:
                return "识别成功";
        }
    }
}
