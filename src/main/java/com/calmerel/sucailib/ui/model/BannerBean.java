/*
 * Describes one banner page, whose image is either a drawable resource or a URL, together with a
 * title and a view type. getHelpData builds the fixed guide pages.
 */
package com.calmerel.sucailib.ui.model;

import com.calmerel.sucailib.R;

import java.util.ArrayList;
import java.util.List;

public class BannerBean {
    public Integer imageRes;
    public String imageUrl;
    public String title;
    public int viewType;

    /**
     * Only one of imageRes and imageUrl is set, depending on which constructor is used. The other
     * stays null.
     */
    public BannerBean(Integer imageRes, String title, int viewType) {
        this.imageRes = imageRes;
        this.title = title;
        this.viewType = viewType;
    }

    public BannerBean(String imageUrl, String title, int viewType) {
        this.imageUrl = imageUrl;
        this.title = title;
        this.viewType = viewType;
    }

    /**
     * Returns a new list of four guide pages each call. View types run from 1 to 4, titles are
     * empty, and imageUrl is null.
     */
    public static List<BannerBean> getHelpData() {
        List<BannerBean> list = new ArrayList<>();
        list.add(new BannerBean(R.drawable.bg_guide_1, "", 1));
        list.add(new BannerBean(R.drawable.bg_guide_2, "", 2));
        list.add(new BannerBean(R.drawable.bg_guide_3, "", 3));
        list.add(new BannerBean(R.drawable.bg_guide_4, "", 4));
        return list;
    }

}
