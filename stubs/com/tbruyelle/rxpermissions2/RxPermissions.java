// Stand-in for RxPermissions 2 (com.github.tbruyelle:rxpermissions, not served): asks for runtime
// permissions through the activity's permission request (from a headless fragment, which receives
// the result) and reports each answer as a Permission.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {
    private static final String TAG = "RxPermissionsFragment";
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** true once every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** One Permission per name, in the order given; granted ones answer at once. */
    public Observable<Permission> requestEach(String... permissions) {
        return Observable.defer(() -> {
            List<Observable<Permission>> answers = new ArrayList<>();
            List<String> ask = new ArrayList<>();
            RequestFragment fragment = null;
            for (String name : permissions) {
                if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
                    answers.add(Observable.just(new Permission(name, true)));
                } else {
                    if (fragment == null) fragment = fragment();
                    answers.add(fragment.subject(name));
                    ask.add(name);
                }
            }
            if (fragment != null) {
                fragment.requestPermissions(ask.toArray(new String[0]), REQUEST_CODE);
            }
            return Observable.concat(answers);
        });
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    public static class RequestFragment extends Fragment {
        private final Map<String, AsyncSubject<Permission>> pending = new HashMap<>();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        AsyncSubject<Permission> subject(String name) {
            AsyncSubject<Permission> subject = pending.get(name);
            if (subject == null) {
                subject = AsyncSubject.create();
                pending.put(name, subject);
            }
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            for (int i = 0; i < permissions.length; i++) {
                AsyncSubject<Permission> subject = pending.remove(permissions[i]);
                if (subject != null) {
                    // The answer carries no rationale flag, unlike the library's Permission, which
                    // also tells whether the rationale should be shown.
                    subject.onNext(new Permission(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED));
                    subject.onComplete();
                }
            }
        }
    }
}
