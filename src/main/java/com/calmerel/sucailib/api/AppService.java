/*
 * Declares the backend's REST calls for Retrofit: versions, user info and login, themes, materials
 * and their AR data, scenes bound to lines, tags linked to materials, upload tokens and a map
 * lookup. Each method returns an RxJava Observable of the response, mostly wrapped in BaseEntity,
 * and nothing is sent until that Observable is subscribed. Relative paths resolve against the
 * retrofit instance's base URL, while the map lookup names an absolute URL, which Retrofit uses in
 * place of the base. Request bodies come in as prebuilt RequestBody values, so the caller chooses
 * the content type.
 */
package com.calmerel.sucailib.api;

import com.calmerel.base.entity.BaseEntity;
import com.calmerel.base.entity.NoBodyEntity;
import com.calmerel.base.http.LoginRes;
import com.calmerel.base.http.UserInfoRes;
import com.calmerel.sucailib.ui.model.AddSceneRes;
import com.calmerel.sucailib.ui.model.LibraryModel;
import com.calmerel.sucailib.ui.model.LibraryModelWithTag;
import com.calmerel.sucailib.ui.model.MapLocation;
import com.calmerel.sucailib.ui.model.QiniuToken;
import com.calmerel.sucailib.ui.model.SceneModel;
import com.calmerel.sucailib.ui.model.TagType;
import com.calmerel.sucailib.ui.model.ThemeRes;
import com.calmerel.sucailib.ui.model.VersionBean;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AppService {


    /**
     * 获取服务端版本号
     */
    @GET("gin/version/android")
    Observable<BaseEntity<VersionBean>> getServerVersion();

    /**
     * 获取用户信息
     */
    @POST("gin/user/info")
    Observable<BaseEntity<UserInfoRes>> getUserInfoV2();

    /**
     * Reads the appearance settings; modifyTheme below posts to the same path, and only the HTTP
     * method tells the two calls apart.
     */
    @GET("gin/appearance")
    Observable<BaseEntity<ThemeRes>> getTheme();

    /**
     * The payload type is Object, so Gson turns whatever data comes back into generic maps, lists
     * or primitives.
     */
    @POST("gin/appearance")
    Observable<BaseEntity<Object>> modifyTheme(@Body RequestBody requestBody);

    /**
     * 判断服务器版本能不能登录
     */
    @GET("gin/version")
    Observable<BaseEntity<Integer>> canLogin(@Query("verison") int version);

    /**
     * 获取资源列表
     */
    @GET("gin/material")
    Observable<BaseEntity<List<LibraryModel>>> getLibraryModels();

    /**
     * 删除资源
     */
    @HTTP(method = "DELETE", path = "gin/material")
    Observable<BaseEntity<Object>> deleteMaterial(@Query("materialId") String materialId);

    /**
     * 修改资源
     */
    @PUT("gin/material")
    Observable<BaseEntity<Object>> modifyMaterial(@Body RequestBody requestBody);

    /**
     * 上传资源接口
     */
    @POST("gin/material/v2")
    Observable<BaseEntity<Object>> uploadMaterial(@Body RequestBody requestBody);

    /**
     * 存储几何数据 和 解析好的ARModel信息
     */
    @POST("gin/material/v2/info")
    Observable<BaseEntity<Object>> uploadArballPage(@Body RequestBody requestBody);

    /**
     * 删除AR球
     */
    @HTTP(method = "DELETE", path = "gin/material/v2")
    Observable<BaseEntity<Object>> deleteArBallInfo(@Query("materialPhotoId") String materialPhotoId);


    /**
     * 获取情景列表
     */
    @GET("gin/scene")
    Observable<BaseEntity<List<SceneModel>>> getScene();

    /**
     * 根据情景ID获取情景
     */
    @GET("gin/scene")
    Observable<BaseEntity<List<SceneModel>>> getSceneById(@Query("sceneId") String sceneId);

    /**
     * 绑定情景到线路
     */
    @PUT("gin/scene/lid")
    Observable<BaseEntity<Object>> bindScene(@Body RequestBody requestBody);


    /**
     * 创建情景
     */
    @POST("gin/scene")
    Observable<BaseEntity<AddSceneRes>> addScene(@Body RequestBody reqBody);


    /**
     * 修改情景信息
     */
    @PUT("gin/scene")
    Observable<BaseEntity<Object>> modifyScene(@Body RequestBody reqBody);

    /**
     * 删除情景
     */
    @HTTP(method = "DELETE", path = "gin/scene")
    Observable<BaseEntity<Object>> delScene(@Query("sceneId") String sceneId);


    /**
     * 获取情景列表根据线路ID
     */
    @GET("gin/scene/lid")
    Observable<BaseEntity<List<SceneModel>>> getSceneByLid(@Query("lid") String lid);


    /**
     * 创建标签和资源列表的关联
     */
    @POST("gin/material/category")
    Observable<BaseEntity<Object>> bindLibraryToTag(@Body RequestBody requestBody);


    /**
     * 关联标签和资源
     */
    @POST("gin/category/material")
    Observable<BaseEntity<Object>> addTagAndLibrary(@Body RequestBody reqBody);

    /**
     * 修改标签
     */
    @PUT("gin/category")
    Observable<BaseEntity<Object>> editLibraryTag(@Body RequestBody reqBody);


    /**
     * 根据标签ID获取相关标签资源
     */
    @GET("gin/category/{categoriesId}")
    Observable<BaseEntity<LibraryModelWithTag>> getLibraryByTag(@Path("categoriesId") String tagId);


    /**
     * 根据标签ID删除标签
     */
    @HTTP(method = "DELETE", path = "gin/category/{categoriesId}")
    Observable<BaseEntity<Object>> delTag(@Path("categoriesId") String tagId);

    /**
     * 获取所有的tag以及里面有的资源
     */
    @GET("gin/category")
    Observable<BaseEntity<List<LibraryModelWithTag>>> getAllTagAndLibrary();

    /**
     * 获取返回该资源属于的标签信息
     */
    @GET("gin/category/material/{materialId}")
    Observable<BaseEntity<List<TagType>>> findWhichTag(@Path("materialId") String materialId);


    /**
     * 获取地图信息
     */
    @POST("https://mapservice.example/map/positions")
    Observable<BaseEntity<MapLocation>> getMap(@Body RequestBody requestBody);


    /**
     * Sends each map entry as a form field in a URL-encoded body, and Retrofit throws if a key or
     * value is null. logout, below, is the one call whose result is a NoBodyEntity instead of a
     * BaseEntity wrapper, and its path lies outside the gin prefix.
     */
    @POST("gin/user/login")
    @FormUrlEncoded
    Observable<BaseEntity<LoginRes>> loginAD(@FieldMap Map<String, String> params);

    /**
     * 注销
     */
    @GET("auth/realms/spring-boot-quickstart/protocol/openid-connect/logout")
    Observable<NoBodyEntity> logout();

    /**
     * 获取七牛云Token
     */
    @GET("gin/upload/qn-token")
    Observable<BaseEntity<QiniuToken>> getQiniuUploadToken();


    /**
     * 获取所有标签
     */
    @GET("gin/category/category_name")
    Observable<BaseEntity<List<TagType>>> getAllTags();

    /**
     * 获取资源信息
     */
    @GET("gin/material/{materialId}")
    Observable<BaseEntity< LibraryModel>> getMaterialInfo(@Path("materialId") String materialId);


    /**
     * 修改arModel
     */
    @HTTP(method = "PUT",path = "gin/ar-model/{arModelId}", hasBody = true)
    Observable<BaseEntity<Object>> modifyArModel(@Path("arModelId") String arModelId,@Body RequestBody body);


    /**
     * 修改arModelList
     */
    @PUT("gin/ar-model")
    Observable<BaseEntity<Object>> modifySceneModels(@Body RequestBody body);
}
