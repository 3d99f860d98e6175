/*
 * Checks how RxObserverFilter handles three answers: a body with a failing code, an HTTP 401, and
 * a server that never replies. Each test queues one MockResponse, then request() subscribes a
 * filter bound to a running Screen. The tests assert on the toast, the dialog and the stored token
 * through Robolectric's shadows and SPutils.
 */
package com.calmerel.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.calmerel.base.base.BaseActivity;
import com.calmerel.base.entity.BaseEntity;
import com.calmerel.base.global.AppContext;
import com.calmerel.base.utils.SPutils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** A server answer, read by Retrofit through the app's header interceptor from a local HTTP server, handled by RxObserverFilter on a screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the app's own Application class is not written yet
public class RxObserverFilterTest {

    /**
     * The one call GETs "answer" relative to the server's base URL, and Gson parses the body into
     * BaseEntity.
     */
    interface Service {
        @GET("answer")
        Observable<BaseEntity<Object>> answer();
    }

    /**
     * A minimal BaseActivity with a framework layout and empty hooks, giving the filter a live
     * activity to work against.
     */
    public static class Screen extends BaseActivity {
        @Override protected int getContentView() { return android.R.layout.simple_list_item_1; }
        @Override protected void initWidget(Bundle savedInstanceState) { }
        @Override protected void initData(Bundle savedInstanceState) { }
        @Override protected boolean isStatusBarWhite() { return false; }
    }

    private final MockWebServer server = new MockWebServer();
    private Service service;
    private Screen screen;
    /**
     * Stays -1 unless onCodeError runs, so a missing call cannot pass as a code.
     */
    private int codeSeen = -1;

    @Before
    public void setUp() throws Exception {
        AppContext.init(RuntimeEnvironment.getApplication());
        server.start();
        // Requests go through HeaderIntercepter, as the app's do. The 1 second read timeout lets
        // the no-reply test end quickly.
        service = new Retrofit.Builder().baseUrl(server.url("/"))
                .client(new OkHttpClient.Builder().addInterceptor(new HeaderIntercepter()).readTimeout(1, TimeUnit.SECONDS).build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(Service.class);
        // setup() takes the activity through create, start and resume.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void request() {
        // onSuccess throws, so any of these answers taken as a success fails the test. onCodeError
        // keeps the code for the assertions.
        service.answer().subscribe(new RxObserverFilter<BaseEntity<Object>>(screen, true, true) {
            @Override
            public void onSuccess(BaseEntity<Object> d) {
                throw new AssertionError("not a success");
            }

            @Override
            public boolean onCodeError(int code) {
                codeSeen = code;
                return true;
            }
        });
    }

    @Test
    public void failingCodeToastsServerMessageAndCallsOnCodeError() {
        server.enqueue(new MockResponse().setBody("{\"code\":500,\"message\":\"名称已存在\",\"data\":null}"));
        // A progress dialog is opened first so the test can check that the error closes it.
        screen.startProgressDialog();

        request();

        // The body's message field is what the toast shows.
        assertEquals("名称已存在", ShadowToast.getTextOfLatestToast());
        assertEquals(500, codeSeen);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void http401ClearsStoredToken() {
        SPutils.put("token", "abc");
        server.enqueue(new MockResponse().setResponseCode(401));

        request();

        // After a 401 the stored token reads back as an empty string.
        assertEquals("", SPutils.getString("token"));
        assertEquals(401, codeSeen);
        // The toast text ends with the HTTP status code.
        assertTrue(ShadowToast.showedToast("Token 已过期，请退出程序重新登录 ：401"));
    }

    @Test
    public void readTimeoutIsANetworkError() {
        // NO_RESPONSE keeps the connection open without answering, so the 1 second read timeout
        // fires.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));

        request();

        assertEquals("当前网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }
}
