/*
 * Sets up the SDK's network access and native configuration. After a permission check, it looks up
 * a CNAME for the server host through one DNS resolver, falling back through a fixed list, and
 * points the Retrofit client at the resolved domain. It then loads config files and requests the
 * log level, the label sizes and a log upload, plus the light-ID list when enabled. Each config
 * file is applied from a local cache when present, then downloaded with a Last-Modified tag so the
 * server can answer 304. Three load flags together mark camera settings ready, and one retry
 * counter is shared by every request.
 */
package com.calmerel.lightidlib.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.calmerel.lightidlib.BuildConfig;
import com.calmerel.lightidlib.configuration.ModelFiles;
import com.calmerel.lightidlib.configuration.ServerConfig;
import com.calmerel.lightidlib.configuration.StorageKeys;
import com.calmerel.lightidlib.data.CameraIntrinsics;
import com.calmerel.lightidlib.engine.PermissionsChecker;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.eventbus.EventBus;
import com.calmerel.lightidlib.eventbus.EventMessage;
import com.calmerel.lightidlib.jni.JniUtil;
import com.calmerel.lightidlib.jni.QuicmoDecoder;
import com.calmerel.lightidlib.logs.RunLogManager;
import com.calmerel.lightidlib.network.grpc.ServerListListener;
import com.calmerel.lightidlib.network.retrofit.model.LidListResModel;
import com.calmerel.lightidlib.network.retrofit.model.LogResponseModel;
import com.calmerel.lightidlib.network.retrofit.model.StructListResponseModel;
import com.calmerel.lightidlib.config.ApiService.ApiParam;
import com.calmerel.lightidlib.config.RetrofitClient;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.FileUtil;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.NetworkState;
import com.calmerel.lightidlib.util.PreferenceUtil;
import com.calmerel.lightidlib.util.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.xbill.DNS.Cache;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CameraInitializer {

    /**
     * Fallback resolver addresses, used in order by resolveCname after a lookup fails; dnsIndex
     * points at the next one, and once all four are used an INTERNET_ANOMALY event is posted
     * instead.
     */
    private static final String[] DNS_SERVERS = {"8.8.8.8", "208.67.222.222", "180.76.76.76",
            "223.5.5.5"};
    private final PermissionsChecker permissionsChecker;
    /**
     * Set only by cacheConfig, once every name in ModelFiles.modelFileNames is cached and each
     * loads with native status 0; nothing here sets it back to false.
     */
    private boolean mtcnnLoadSuccess;
    /**
     * True when the device-model config loaded with native status 0, which is also when
     * initCamera(true) is called.
     */
    private boolean modelLoadSuccess;
    private boolean labelLoadSuccess;
    /**
     * One counter shared by every request's failure retry; each retries only while it is at most
     * 10, so starting from 0 there are up to 11 retries across all request types. Successful
     * log-level and label-size responses reset it to 0.
     */
    private volatile int retryCount;
    /**
     * Bytes of non-label configs whose names do not contain the device model, keyed by the name
     * without the ".conf.e" suffix, which is why loadConfigStatus can look them up by the
     * ModelFiles names.
     */
    private HashMap<String, byte[]> configCache = new HashMap<>();
    /**
     * Downloads that arrived while write-storage permission was missing, keyed by the full
     * ".conf.e" file name, until flushPendingConfigs writes them out.
     */
    private Map<String, byte[]> pendingConfigs = new HashMap<>();
    private int dnsIndex = 0;
    /**
     * Start time of the latest DNS traversal, used only for the elapsed-time log in resolveCname.
     */
    private long lastRequestTime;
    private Context context;
    private RunLogManager logManager;
    //QuicMO日志转消息
    private StringBuffer logBuffer = new StringBuffer();
    /**
     * Registered with the native log hook in initLogging; joins each list of strings with no
     * separator and records the result as a level-1 warning, ignoring null or empty lists.
     */
    private ServerListListener logListener = new ServerListListener() {
        @Override
        public void onServerList(List<String> serverList) {
            if (serverList == null || serverList.isEmpty()) {
                return;
            }
            // Clearing the shared buffer first keeps a message from carrying text left over from
            // the previous callback.
            logBuffer.setLength(0);
            for (String s : serverList) {
                logBuffer.append(s);
            }

            if (!logBuffer.toString().isEmpty()) {
                RunLogManager.logWarn(1, logBuffer.toString());
            }
        }
    };
    /**
     * Seconds to add to local time to match the server, set from the log-level response; for
     * example, a server timestamp of 1000 with a local clock of 990000 ms gives 1000 - 990 = 10.
     */
    public long serverTimeOffset;

    /**
     * Registering the log listener here forwards native log messages from construction on, before
     * any network request starts.
     */
    CameraInitializer(Context context) {
        this.serverTimeOffset = 0;
        this.context = context;
        permissionsChecker = new PermissionsChecker(context);
        initLogging();
    }

    /**
     * Restores the light-ID list from the JSON string that fetchLidList stores and hands its data
     * to CameraSettings; an empty stored string is taken as no cache and returns false.
     */
    private boolean loadCachedLidList() {
        String lidListStr = (String) PreferenceUtil.getValue(context, StorageKeys.lidListKey, "");
        if (!lidListStr.isEmpty()) {
            Logger.d("LID_LIST:" + lidListStr);
            Gson gson = new Gson();
            LidListResModel lidListResModel = gson.fromJson(lidListStr, LidListResModel.class);

            List<LidListResModel.DataBean> dataBeans = lidListResModel.getData();
            CameraSettings.getInstance().setDataBeans(dataBeans);
            return true;
        }
        Logger.e("no LID_LIST cache ...");
        return false;
    }

    /**
     * Requests the light-ID list from the "/quicmo/" path on ServerConfig.host, pointing the
     * shared Retrofit client at that base. A non-null body is stored only when its update time
     * differs from the saved one, but CameraSettings gets the data in both cases.
     */
    private void fetchLidList() {
        //灯类型列表
        RetrofitClient.getInstance().resetApiService("https://" + ServerConfig.host + "/quicmo/" ).getLidList()
                .enqueue(new Callback<LidListResModel>() {
                    @Override
                    public void onResponse(Call<LidListResModel> call, Response<LidListResModel> response) {
                        LidListResModel lidListResModel = response.body();
                        if (lidListResModel != null) {
                            long updateTime = lidListResModel.getUpdateTime();
                            // The saved time defaults to 0, so the first response is stored unless
                            // the server reports an update time of 0.
                            long savedTime = (Long) PreferenceUtil.getValue(context, StorageKeys.listUpdateTimeKey, 0L);
                            List<LidListResModel.DataBean> dataBeans = lidListResModel.getData();
                            if (savedTime != updateTime) {
                                String jsonString = new Gson().toJson(lidListResModel);
                                PreferenceUtil.putValue(context, StorageKeys.lidListKey, jsonString);
                                PreferenceUtil.putValue(context, StorageKeys.listUpdateTimeKey, updateTime);
                            } else {
                                Logger.d("LID_LIST UpdateTime is same... ");
                            }
                            CameraSettings.getInstance().setDataBeans(dataBeans);
                        }
                    }

                    @Override
                    public void onFailure(Call<LidListResModel> call, Throwable t) {
                        Logger.d("LID_LIST UpdateTime onFailure... " + t.toString());
                        // While retries remain, a stored list ends the failure handling with no
                        // error event. Without one, a retry is started and the code still falls
                        // through, so SERVER_ANOMALY is posted and set as the SDK status on every
                        // failure that finds no cache.
                        if (retryCount <= 10) {
                            if (loadCachedLidList()) {
                                return;
                            }
                            retryCount++;
                            fetchLidList();
                        }
                        //报错返回
                        EventMessage eventMessage = new EventMessage();
                        eventMessage.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                        EventBus.getDefault().post(eventMessage);
                        QuicmoSdk.statusCode = eventMessage.statusCode;
                    }
                });
    }

    private void initLogging() {
        logManager = RunLogManager.getInstance();
        JniUtil.addLogListener(logListener);
    }

    /**
     * Asks the run-log manager to schedule cached logs and request a scan upload; logManager is
     * set in initLogging, which the constructor calls.
     */
    private void uploadLogs() {
        Logger.d("upload logs by engine init ...");
        if (logManager != null) {
            logManager.scheduleCachedUpload(context);
            logManager.requestScanUpload();
        }
    }

    /**
     * Uses whatever base URL the Retrofit client holds when called, which traverseDns sets to the
     * resolved domain just before onDnsResolved calls this. Only a 200 response with a body passes
     * the structure list to CameraSettings.applyStructData.
     */
    private void requestLabelSizeList() {
        Logger.d("start requestLabelSizeList...");
        RetrofitClient.getInstance().getApiService().getStructList().enqueue(new Callback<StructListResponseModel>() {
            @Override
            public void onResponse(Call<StructListResponseModel> call, Response<StructListResponseModel> response) {
                // 请求返回
                Logger.d("grpc requestLabelSizeList:" + response.toString());
                // Any response, even a non-200 one, resets the shared counter, which also renews
                // the retry budget of other requests still in flight.
                retryCount = 0;
                StructListResponseModel structListResponseModel = response.body();
                if (structListResponseModel != null) {
                    Logger.d("grpc requestLabelSizeList body:" + structListResponseModel.getData());
                }
                if (response.code() == 200 && response.body() != null) {
                    List<StructListResponseModel.DataBean> dataBeans = response.body().getData();
                    CameraSettings.getInstance().applyStructData(dataBeans);
                }
            }

            @Override
            public void onFailure(Call<StructListResponseModel> call, Throwable t) {
                // The retry is started before the counter goes up, and the error event is still
                // posted after it is queued, so even a failure that is later retried sets
                // QuicmoSdk.statusCode to SERVER_ANOMALY.
                if (retryCount <= 10) {
                    requestLabelSizeList();
                    retryCount++;
                }
                //报错返回
                EventMessage eventMessage = new EventMessage();
                eventMessage.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                EventBus.getDefault().post(eventMessage);
                QuicmoSdk.statusCode = eventMessage.statusCode;
            }
        });
    }

    private void requestLogLevel() {
       Logger.d("requestLogLevel start...");
        // The current time in milliseconds is sent as a string parameter with the request.
        long time = System.currentTimeMillis();
        RetrofitClient.getInstance().getApiService().getLogLevel(String.valueOf(time)).enqueue(new Callback<LogResponseModel>() {
            @Override
            public void onResponse(Call<LogResponseModel> call, Response<LogResponseModel> response) {
                // 请求返回
                Logger.d(" requestLogLevel is success :" + response.toString());
                retryCount = 0;
                LogResponseModel logResponseModel = response.body();
                Logger.d(" requestLogLevel is success :" + logResponseModel + " message:");
                if (logResponseModel != null) {
                    Integer level = logResponseModel.getResData();
                    long serviceTimestamp = logResponseModel.getTimestamp();
                    // Local milliseconds are divided by 1000 before the subtraction, so the offset
                    // has the units of the server timestamp taken as seconds.
                    serverTimeOffset = serviceTimestamp - System.currentTimeMillis() / 1000;
                    // The log level is the server level plus one, so level 0 gives 1.
                    CameraSettings.getInstance().setLogLevel(level + 1);
                    Logger.d("requestLogLevel level:" + level);
                    Logger.d("requestLogLevel getServiceTimestamp:" + serverTimeOffset);
                } else {
                    Logger.d("requestLogLevel  get is success but not response body...");
                }
            }

            @Override
            public void onFailure(Call<LogResponseModel> call, Throwable t) {
                // Once retries run out, the current log level is written back unchanged and the
                // error event below is posted as well.
                if (retryCount <= 10) {
                    requestLogLevel();
                    retryCount++;
                } else {
                    CameraSettings.getInstance().setLogLevel(CameraSettings.getInstance().getLogLevel());
                }

                //报错返回
                EventMessage eventMessage = new EventMessage();
                eventMessage.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                EventBus.getDefault().post(eventMessage);
                QuicmoSdk.statusCode = eventMessage.statusCode;
            }
        });
    }

    /**
     * Needs ACCESS_NETWORK_STATE; without it, LACK_ACCESS_WIFI_STATE_PERMISSION is posted and
     * nothing else happens. Otherwise the first lookup uses the device's current DNS server as
     * reported by NetworkState.
     */
    void startNetworkRequest(String name) {
        if (ActivityCompat.checkSelfPermission(QuicmoManager.getContext(), Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            Logger.e("lack access wifi state permission...");
            int statusCode = SdkException.StatusCode.LACK_ACCESS_WIFI_STATE_PERMISSION.ordinal();
            EventMessage eventMessage = new EventMessage(statusCode);
            EventBus.getDefault().post(eventMessage);
            return;
        }
        String currentDns = NetworkState.getDnsServer();
        Logger.d("beijing-startNetworkRequest");
        traverseDns(name, currentDns);
    }

    /**
     * Runs the lookup on the thread pool because a DNS query blocks. An empty name means
     * ServerConfig.host is looked up. On an empty result it stops, since resolveCname has already
     * started the next fallback or posted the failure event.
     */
    void traverseDns(final String name, final String dnsServer) {
        Logger.trace("traverse :" + name + " dns:" + dnsServer);
        // Reset for each traversal, so the elapsed time logged in resolveCname covers only this
        // resolver's attempt.
        lastRequestTime = System.currentTimeMillis();
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String url = name.isEmpty() ? resolveCname
                        (ServerConfig.host,dnsServer) : resolveCname(name,dnsServer);
                if (url == null || url.isEmpty()) {
                    Logger.e("check redirect url:" + name + "detected cname null or empty...");
                    return;
                }
                // Drops one trailing dot from the fully qualified name, e.g. "a.b." becomes "a.b",
                // before it is used as the HTTPS host.
                String domain = url.endsWith(".") ? url.substring(0, url.length() - 1) : url;
                Logger.d("redirectDNS url :" + domain);
              RetrofitClient.getInstance().resetApiService("https://" + domain + "/" );
                // Runs before fetchLidList, so the config, log-level and label requests are issued
                // first, while the client is pointed at the resolved domain.
                onDnsResolved(domain);
                if (BuildConfig.LID_LIST_ENABLED) {
                    fetchLidList();
                }
            }
        });
    }


    /**
     * Only null is filtered here; an empty string would be passed to the decoder as it is.
     */
    private void connectDecoder(String url) {
        if (url != null) {
            QuicmoDecoder.getInstance().connect(url);
        }
    }

    /**
     * Expects fileName to be present in configCache; cacheConfig calls it only after the map holds
     * as many entries as ModelFiles.modelFileNames.
     */
    private int loadConfigStatus(String fileName) {
        byte[] configFile = configCache.get(fileName);
        return JniUtil.loadConfig(configFile, configFile.length, ApiParam.MODEL);
    }

    /**
     * Config downloads start first, then the log-level, label-size and log-upload requests; the
     * decoder connects to the resolved domain only when the light-ID list is disabled.
     */
    private void onDnsResolved(String cname) {
        loadAllConfigs();
        requestLogLevel();
        requestLabelSizeList();
        uploadLogs();
        if (!BuildConfig.LID_LIST_ENABLED)
            connectDecoder(cname);

    }

    /**
     * Runs a CNAME query through one resolver, with a 2-second timeout on Android 8.0 and later
     * and 1 second before it. It returns an empty string when the query fails or when the name or
     * server cannot be parsed or resolved.
     */
    private String resolveCname(String name, String server) {
        Logger.trace("redirectDNS getURLCame  :" + name);
        String cname = "";
        try {
            Resolver resolver = new SimpleResolver(server);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                resolver.setTimeout(2);
            } else {
                Logger.trace("redirectDNS SDK_INT  :" + Build.VERSION.SDK_INT);
                resolver.setTimeout(1);
            }
            try {
                Lookup lookup = new Lookup(name, Type.CNAME);
                lookup.setResolver(resolver);
                // A fresh cache for each lookup means its text dump holds only this query's
                // records, which the loop below parses.
                Cache cache = new Cache();
                lookup.setCache(cache);
                lookup.run();
                if (lookup.getResult() == Lookup.SUCCESSFUL) {
                    // For each dump line containing the name, the text between "[" and the
                    // character before "]" is taken, so "[a.b.]" gives "a.b"; when several lines
                    // match, the last one wins.
                    final String[] strArray = cache.toString().split("\\n");
                    for (String value : strArray) {
                        if (value.contains(name)) {
                            cname = value.substring(value.indexOf("[") + 1, value.indexOf("]") - 1);
                        }
                        Logger.d("traverse url :" + server + " time use:" + (System.currentTimeMillis() - lastRequestTime));
                        //这个dns能用
                    }
                } else {
                    //这个dns响应失败 用其他dns run
                    Logger.trace("traverse fail: " + lookup.getErrorString());
                    // The fallback is scheduled as a new traversal on the pool, and this call
                    // still returns an empty string. dnsIndex is never reset, so each fallback
                    // address is tried at most once over this object's lifetime.
                    if (dnsIndex < DNS_SERVERS.length) {
                        traverseDns(name, DNS_SERVERS[dnsIndex]);
                        dnsIndex++;
                    } else {
                        EventMessage eventMessage = new EventMessage(SdkException.StatusCode.INTERNET_ANOMALY.ordinal());
                        EventBus.getDefault().post(eventMessage);
                        Logger.e("Lookup cname failed...");
                    }
                }
            } catch (TextParseException e) {
                //域名错误
                Logger.trace("redirectDNS  TextParseException: " + e);
                e.printStackTrace();
            }
        } catch (UnknownHostException e) {
            Logger.trace("redirectDNS  UnknownHostException: " + e);
            e.printStackTrace();
        }
        return cname;
    }

    /**
     * Loads every model file, then the config named after the device model, then the label config,
     * each from the cache or the server.
     */
    void loadAllConfigs() {
        //读本地缓存,加载
        // 没有本地缓存，request
        for (String name : ModelFiles.modelFileNames) {
            loadConfigFile(ApiParam.MODEL, name);
        }
        String modelName = DeviceInfo3.getModel();
        loadConfigFile(ApiParam.TYPE, modelName);
        loadConfigFile(ApiParam.LABEL, ApiParam.LABEL.getName());
    }

    /**
     * Removes only the local files for the same set of names that loadAllConfigs uses; stored
     * Last-Modified tags, the in-memory cache and the load flags are left as they are.
     */
    public void deleteAllConfigs() {
        for (String name : ModelFiles.modelFileNames) {
            deleteConfigFile(ApiParam.MODEL, name);
        }
        String modelName = DeviceInfo3.getModel();
        deleteConfigFile(ApiParam.TYPE, modelName);
        deleteConfigFile(ApiParam.LABEL, ApiParam.LABEL.getName());
    }

    /**
     * A cached copy is applied at once. The download is skipped only when a cache exists and the
     * light-ID list is enabled; otherwise it is requested with the stored Last-Modified tag, so an
     * unchanged file can come back as 304.
     */
    private void loadConfigFile(final ApiParam param, String name) {
        //读本地缓存,加载
        //请求的name
        final String fileName = name + ".conf.e";
        byte[] cacheConfig=readConfigFile(fileName);
        boolean hasCache=cacheConfig != null;

        if (hasCache){
            applyConfig(cacheConfig, name, param);

        }
        Logger.e("loadCameraParams:" + name);
        // 没有本地缓存，request
        if (hasCache&&BuildConfig.LID_LIST_ENABLED){
            return;
        }
        String timeTag = (String) PreferenceUtil.getValue(context, fileName, "");
        RetrofitClient.getInstance().getApiService().downloadSdkFile(param.getName(), fileName,
                timeTag).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                boolean requestSuccess = response.isSuccessful();
                // The header is stored for every response code, so the next request sends whatever
                // this response carried.
                String lastModified = response.headers().get("Last-Modified");
                PreferenceUtil.putValue(context, fileName, lastModified);
                Logger.trace("load response:" + lastModified);
                int code = response.code();
                Logger.trace("loadConfigFile onResponse:"+ requestSuccess+" call:"+response.toString()+" code:"+code);
                ResponseBody body = response.body();
                if (code == 200) {
                    if (requestSuccess && body != null) {
                        byte[] configFile = null;
                        try {
                            //服务器更新了本地文件
                            configFile = body.bytes();
                            // When a cached copy was already applied, new bytes are only saved and
                            // take effect on a later load.
                            if (!hasCache){
                                applyConfig(configFile, name, param);
                            }
                            saveConfigFile(configFile, fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Logger.e("Last-Modified requst: " + fileName + " code:" + code +
                                " no message.");
                    }
                } else if (code == 304) {
                    //服务器返回本地文件不改变
                    if (readConfigFile(fileName) == null) {
                        SdkException configErrorMessage = new SdkException(SdkException.StatusCode.CONFIG_FILE_ERROR.ordinal());
                        EventBus.getDefault().post(configErrorMessage);
                        Logger.e("Last-Modified requst: " + fileName + " code:" + code +
                                " local not found.");
                        PreferenceUtil.putValue(context, fileName, "");
                        loadConfigFile(param, name);
                    }
                } else if (code == 404 && param == ApiParam.TYPE) {
                   Logger.e(name + " not in support devices list");
                    RunLogManager.logWarn(3, "no support device : " + name);
                    RunLogManager.getInstance().flushPendingRunLogs();
                    QuicmoSdk.statusCode = SdkException.StatusCode.NO_SUPPORT_DEVICE.ordinal();
                    CameraManager.getInstance(context).initCamera(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // As in the other requests, the retry shares the counter, and the error event is
                // posted even when a retry was started.
                if (retryCount <= 10) {
                    loadConfigFile(param, name);
                    retryCount++;
                }
                //报错返回
                EventMessage eventMessage = new EventMessage();
                eventMessage.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                EventBus.getDefault().post(eventMessage);
                QuicmoSdk.statusCode = eventMessage.statusCode;
            }
        });
    }

    /**
     * Dots in the file name become hyphens, so "x.conf.e" is deleted as "x-conf-e" under WH_CONFIG
     * in the storage directory.
     */
    private void deleteConfigFile(final ApiParam param, String name) {
        //删除本地文件
        //请求的name
        final String sdcardFileName = (name + ".conf.e").replaceAll("\\.", "-");
        final File sdCacheDir = FileUtil.getStorageDir(context);
        File configFile = new File(sdCacheDir.getPath() + File.separator +
                "WH_CONFIG", sdcardFileName);
        boolean deleteSuccess = FileUtil.deleteFile(configFile);
        if (deleteSuccess) {
            Logger.d("file:" + configFile.getPath() + " is delete success...");
        } else {
            Logger.d("file:" + configFile.getPath() + " is delete failed...");
        }
    }

    /**
     * Uses the same hyphenated name and WH_CONFIG directory as saveConfigFile. An IOException
     * leaves the result null, which loadConfigFile treats as having no cache.
     */
    private byte[] readConfigFile(String fileName) {
        byte[] configFile = null;
        String sdcardFileName = fileName.replaceAll("\\.", "-");

        final File sdCacheDir = FileUtil.getStorageDir(context);
        File readFile = new File(sdCacheDir.getPath() + File.separator +
                "WH_CONFIG", sdcardFileName);
        try {
            configFile = FileUtil.readFile(readFile.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return configFile;
    }

    /**
     * Takes the full ".conf.e" name. Without write permission the bytes are kept in
     * pendingConfigs; otherwise the directory is created on the calling thread and the file is
     * written on the pool.
     */
    void saveConfigFile(final byte[] configFile, String name) {
        if (permissionsChecker.lackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingConfigs.put(name, configFile);
        } else {
            final String sdcardFileName = name.replaceAll("\\.", "-");
            Logger.detail("file name :" + name);
            final File sdCacheDir = FileUtil.getStorageDir(context);
            final File configDir = new File(sdCacheDir, "WH_CONFIG");
            if (!configDir.exists()) {
                configDir.mkdirs();
            }
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtil.writeFile(configDir.getPath(), sdcardFileName, configFile);
                }
            });
        }
    }

    /**
     * Synchronized because it runs on the thread that calls loadConfigFile with cached bytes and
     * again in download callbacks. The label file and the device-model file are loaded into the
     * native library, and all other names are collected by cacheConfig.
     */
    private synchronized void applyConfig(byte[] configFile, String name, ApiParam param) {

        //加载label文件，返回结果
        if (name.equals(ApiParam.LABEL.getName())) {
            labelLoadSuccess = JniUtil.loadConfig(configFile, configFile.length, param) == 0;
        } else if (!name.contains(DeviceInfo3.getModel())) {
            //cache conf
            cacheConfig(name, configFile);
        } else{
            modelLoadSuccess =  JniUtil.loadConfig(configFile, configFile.length, param) == 0;
            if (modelLoadSuccess) {
                CameraManager.getInstance(context).initCamera(true);
            } else {
                RunLogManager.logWarn(3, "loadConfig error:" + param.name);
            }
        }
        // Recomputed on every call, so readiness becomes true only after the last of the three
        // loads succeeds, and a later failed load sets it back to false.
        boolean settingsReady = labelLoadSuccess && modelLoadSuccess && mtcnnLoadSuccess;
        CameraSettings.getInstance().setCameraReady(settingsReady);
        Logger.detail("loadCameraParams isLabelLoadSuccess:" + labelLoadSuccess
                + " isModelLoadSuccess:" + modelLoadSuccess
                + " isMtcnnLoadSuccess:" + mtcnnLoadSuccess);
        // Once ready, stored camera intrinsics (fx, fy, cx, cy), if any, are passed to the native
        // layer again.
        if (settingsReady) {
            CameraIntrinsics cameraIntrinsics = (CameraIntrinsics) PreferenceUtil.getObject(context, StorageKeys.cameraIntrinsicsKey, CameraIntrinsics.class);
            if (cameraIntrinsics != null) {
                JniUtil.setCameraOptimization(cameraIntrinsics.fx, cameraIntrinsics.fy, cameraIntrinsics.cx, cameraIntrinsics.cy);
                Logger.d("Reset Camera Intrinsics...；" + cameraIntrinsics.toString());
            }
            Logger.e("config files prepared...");
        }
    }

    /**
     * Repeated names overwrite each other, so the size check counts distinct names. When the map
     * is full, each file is loaded in order; the first non-zero status stops the loop without
     * setting the flag, and each later call loads them all again.
     */
    private void cacheConfig(String fileName, byte[] configFile) {
        configCache.put(fileName, configFile);
        if (configCache.size() == ModelFiles.modelFileNames.length) {
            for (String name : ModelFiles.modelFileNames) {
                int status = loadConfigStatus(name);
                if (status != 0) {
                    return;
                }
            }
            mtcnnLoadSuccess = true;
        }
    }

    /**
     * Does nothing when the buffer is empty or permission is still missing. Removing through the
     * iterator drains the map safely while looping, and saveConfigFile will not re-add an entry
     * now that permission is granted.
     */
    void flushPendingConfigs() {
        if (pendingConfigs.isEmpty()) {
            return;
        }
        if (permissionsChecker.lackPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        for (Iterator<Map.Entry<String, byte[]>> it = pendingConfigs.entrySet().iterator();
             it.hasNext(); ) {
            Map.Entry<String, byte[]> entry = it.next();
            final byte[] configFile = entry.getValue();
            saveConfigFile(configFile, entry.getKey());
            it.remove();
        }
    }
}
