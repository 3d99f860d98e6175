// Stand-in for OkGo 3.0.4's com.lzy.okgo.model.Progress (not served): the share of the download done, 0..1.
package com.lzy.okgo.model;

public class Progress {
    public float fraction;
}
