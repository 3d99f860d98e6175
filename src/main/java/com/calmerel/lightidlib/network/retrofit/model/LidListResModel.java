/*
 * Deserialisation target for the light-list response: an update timestamp plus one DataBean per
 * light, each pairing a lightId with a dimensionId. Values are only read, through getters.
 */
package com.calmerel.lightidlib.network.retrofit.model;

import java.util.List;

/**
 * Response of GET lightDevice/lidList: the registered lights and their size (dimension) index.
 */
public class LidListResModel {
    private long updateTime;
    private List<DataBean> data;

    public long getUpdateTime() {
        return updateTime;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private long lightId;
        private int dimensionId;

        public long getLightId() {
            return lightId;
        }

        public int getDimensionId() {
            return dimensionId;
        }
    }
}
