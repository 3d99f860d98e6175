/*
 * Response holder: a list of DataBean entries, which carry no fields of their own.
 */
package com.calmerel.lightidlib.network.retrofit.model;

import java.util.List;

/**
 * Response of GET struct/list.
 */
public class StructListResponseModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
    }
}
