// Stand-in for Google Sceneform's com.google.ar.sceneform.ux.BaseArFragment (not served by any
// registry): an androidx Fragment holding an ArSceneView (and the plane-discovery hint over it) that
// opens an ARCore session on the stand-in device on resume and runs its frames while resumed.
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.Session;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.core.exceptions.UnavailableException;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.Scene;

import java.util.Set;

public abstract class BaseArFragment extends Fragment implements Scene.OnUpdateListener {
    private ArSceneView arSceneView;
    private PlaneDiscoveryController planeDiscoveryController;
    private Session session;

    protected abstract Config getSessionConfiguration(Session session);

    protected abstract void handleSessionException(UnavailableException sessionException);

    protected abstract Set<Session.Feature> getSessionFeatures();

    public abstract boolean isArRequired();

    public abstract String[] getAdditionalPermissions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(requireContext());
        arSceneView = new ArSceneView(requireContext());
        root.addView(arSceneView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView hint = new TextView(requireContext());
        hint.setText("Move the phone slowly to find a surface");
        root.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        planeDiscoveryController = new PlaneDiscoveryController(hint);
        arSceneView.getScene().addOnUpdateListener(this);
        return root;
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public PlaneDiscoveryController getPlaneDiscoveryController() {
        return planeDiscoveryController;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (session == null) {
            session = new Session(requireContext(), getSessionFeatures());
            getSessionConfiguration(session);
            arSceneView.setupSession(session);
        }
        try {
            arSceneView.resume();
        } catch (CameraNotAvailableException e) {
            Log.e("BaseArFragment", "camera not available", e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        arSceneView.pause();
    }

    /** Called for every frame of the scene. */
    @Override
    public void onUpdate(FrameTime frameTime) {
    }

    /** Would make the activity immersive when it gains focus; the stand-in leaves the window as it is. */
    protected void onWindowFocusChanged(boolean hasFocus) {
    }
}
