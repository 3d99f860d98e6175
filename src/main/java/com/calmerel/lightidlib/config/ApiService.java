/*
 * Declares the Retrofit HTTP endpoints the SDK calls, each resolved against the base URL that
 * RetrofitClient builds its Retrofit with. The endpoints cover a conditional SDK file download
 * keyed by If-Modified-Since, fetches of the lid list, log level and struct list, and posts of
 * scan and detect logs. Each method returns an unstarted Call that the caller must execute or
 * enqueue.
 */
package com.calmerel.lightidlib.config;

import com.calmerel.lightidlib.network.retrofit.model.LidListResModel;
import com.calmerel.lightidlib.network.retrofit.model.LogResponseModel;
import com.calmerel.lightidlib.network.retrofit.model.ResponseModel;
import com.calmerel.lightidlib.network.retrofit.model.SDKRunLogRequestBody;
import com.calmerel.lightidlib.network.retrofit.model.StructListResponseModel;
import com.calmerel.lightidlib.network.retrofit.model.UserRequestBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * Each constant carries a lowercase wire name, read through getName() or the public name
     * field, while the constant's own name() stays uppercase, e.g. MODEL gives "model".
     */
    enum ApiParam {
        TYPE("type"), LABEL("label"), MODEL("model");

        private ApiParam(String name) {
            this.name = name;
        }

        public String name;

        public String getName() {
            return name;
        }
    }

    //下载SDK文件
    @GET("sdk-file/{type}/{filename}")
    Call<ResponseBody> downloadSdkFile(@Path("type") String fileType, @Path("filename") String filename, @Header("If-Modified-Since") String modifiedTime);

    //获取列表
    @GET("lightDevice/lidList")
    Call<LidListResModel> getLidList();

    //扫描日志
    @POST("log/scan-collect/v1")
    Call<ResponseModel> uploadScanLog(@Body UserRequestBody userRequestBody);

    //识别日志
    @POST("log/detect-collect/v1")
    Call<ResponseModel> uploadDetectLog(@Body SDKRunLogRequestBody sdkRunLogRequest);

    //获取日志级别
    @GET("log/level")
    Call<LogResponseModel> getLogLevel(@Query("timestamp") String timestamp);

    /**
     * Fetches the struct list with no parameters or body.
     */
    @GET("struct/list")
    Call<StructListResponseModel> getStructList();
}
