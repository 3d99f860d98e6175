/*
 * Runs a Sceneform AR view that requires ARCore, opens its session with a default Config and no
 * extra features or permissions, and keeps the plane discovery hint hidden. When the session
 * cannot start, it picks a message from the exception type and shows it in a ScanTipDialog on the
 * host activity.
 */
package com.calmerel.sucailib.ar;

import android.util.Log;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.ux.BaseArFragment;
import com.calmerel.base.base.BaseActivity;
import com.calmerel.sucailib.ui.widget.ScanTipDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class ArFragment extends BaseArFragment {

  private static final String TAG = "CleanArFragment";

  public ScanTipDialog tipDialog;

  @Override
  protected Config getSessionConfiguration(Session session) {
    return new Config(session);
  }

  @Override
  protected void handleSessionException(UnavailableException sessionException) {
    // This default covers an unsupported device and any exception type not matched below; the last
    // branch sets the same text again.
    String message = "本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。";

    if (sessionException instanceof UnavailableArcoreNotInstalledException) {
      message = "您需要下载谷歌AR插件，才能体验AR效果。";
    } else if (sessionException instanceof UnavailableApkTooOldException) {
      Log.d("steven", "arcore tooold ");
      message = "您需要更新谷歌AR插件，才能体验AR效果。";
    } else if (sessionException instanceof UnavailableSdkTooOldException) {
      message = "您需要更新谷歌AR插件，才能体验AR效果。";
    } else if (sessionException instanceof UnavailableDeviceNotCompatibleException) {
      message = "本应用尚未适配您的机型，暂不支持AR体验，请您耐心等待。";
    }
    Log.d("steven", String.format("Error: %s", message), sessionException);
    // The host activity must be a BaseActivity, or this cast throws ClassCastException; each
    // failure replaces the dialog held in tipDialog.
    tipDialog = new ScanTipDialog((BaseActivity) getActivity());
    tipDialog.setMsg(false, message, new ArrayList<>());
    tipDialog.show();
  }

  @Override
  protected Set<Session.Feature> getSessionFeatures() {
    return Collections.emptySet();
  }

  @Override
  public void onUpdate(FrameTime frameTime) {
    super.onUpdate(frameTime);
    // Hidden on every frame and again in onResume, each time after the super call, so the hint
    // stays off.
    getPlaneDiscoveryController().hide();
  }

  @Override
  public boolean isArRequired() {
    return true;
  }

  @Override
  public String[] getAdditionalPermissions() {
    return new String[0];
  }

  @Override
  public void onResume() {
    super.onResume();
    getPlaneDiscoveryController().hide();
  }

  @Override
  protected void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(false);
  }
}
