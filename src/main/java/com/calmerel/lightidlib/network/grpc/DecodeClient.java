/*
 * Sends light-ID buffers to a detection server over gRPC with TLS, and holds back repeated
 * requests. The constructor starts a connect on a thread pool. That connect loads a certificate
 * from assets, builds an OkHttp channel and then the stub, and decodeInfo sends nothing until it
 * finishes. Each decodeInfo builds a Decode message from a head built once and reused plus the
 * buffer, drops it when the cache already holds an equal message for the same inner index, and
 * otherwise opens a one-message stream whose replies go to the shared responseObserver. A network
 * listener reconnects when no channel exists, and each connect clears the cache.
 */
package com.calmerel.lightidlib.network.grpc;

import android.content.Context;
import android.util.LruCache;

import com.calmerel.lightidlib.broadcast.NetStateChangeReceiver;
import com.calmerel.lightidlib.camera.CameraSettings;
import com.calmerel.lightidlib.configuration.ServerConfig;
import com.calmerel.lightidlib.device.DeviceIdHelper;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.QuicmoStatus;
import com.calmerel.lightidlib.jni.BaseQuicmoInfo;
import com.calmerel.lightidlib.jni.QuicmoDecoder;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.ThreadPoolManager;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;
import io.yhow.detect.Decode;
import io.yhow.detect.DecodeBody;
import io.yhow.detect.DecodeHead;
import io.yhow.detect.DecodeRet;
import io.yhow.detect.DetectServiceGrpc;
import io.yhow.detect.DeviceInfo;
import io.yhow.detect.LidSecret;
import io.yhow.detect.OsInfo;
import io.yhow.detect.UUID;
import io.yhow.detect.Uint32Arr;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * 网络恢复且渠道为空时，需要手动重新连接
 */
public class DecodeClient {

    /**
     * Rebuilt by every connect, and null until the first connect on the pool has run, which
     * decodeInfo checks before sending.
     */
    private DetectServiceGrpc.DetectServiceStub stub;
    /**
     * Built on first use and then reused, so the app key, signature, device and OS fields are read
     * only once per client.
     */
    private DecodeHead.Builder headBuilder;
    /**
     * Holds the last Decode sent per inner index, capped at 100 entries, and resetCache replaces
     * the whole cache.
     */
    private volatile LruCache<Integer, Decode> decodeCache = new LruCache<>(100);
    /**
     * Static, so it is shared by every client. It holds the System.nanoTime() of the first send
     * per inner index, or of its last timed-out resend, and is capped at 100 entries.
     */
    public static volatile LruCache<Integer, Long> firstRequestTimes = new LruCache<>(100);
    /**
     * Kept across connect calls while it is open, and replaced only when it is null, shut down or
     * terminated.
     */
    private ManagedChannel channel;
    private QuicmoDecoder decoder;
    private StreamObserver<DecodeRet> responseObserver;
    private String activeServer;


    /**
     * Returns at once because the connect runs on the pool. stateListener is already set here,
     * since field initializers run before the constructor body.
     */
    public DecodeClient(QuicmoDecoder decoder, String activeServer, StreamObserver<DecodeRet> responseObserver) {
        this.decoder = decoder;
        this.activeServer = activeServer;
        Logger.d("lid-dns grpc active server :" + activeServer);
        this.responseObserver = responseObserver;
        scheduleConnect();
        NetStateChangeReceiver.addListener(stateListener);
    }

    private void connect() {
        Logger.log("lid-dns grpc on jwt ok and  then grpcConnect... ");
        resetCache();
        SSLSocketFactory sslSocketFactory = null;
        try {
            sslSocketFactory = loadSslSocketFactory(ServerConfig.certFileName);
        } catch (Exception e) {
            Logger.log("getSslSocketFactory:" + e.toString());
            e.printStackTrace();
        }
        // An open channel is reused, so a repeat connect only rebuilds the stub. Keep-alive pings
        // are sent every 10 s even when there are no calls.
        if (channel == null || channel.isShutdown() || channel.isTerminated()) {
            Logger.log("grpc test recreate channel");
            channel = OkHttpChannelBuilder
                    .forAddress(activeServer, ServerConfig.port)
                    .sslSocketFactory(sslSocketFactory)
                    .keepAliveTime(10, TimeUnit.SECONDS)
                    .keepAliveTimeout(100, TimeUnit.MINUTES)
                    .keepAliveWithoutCalls(true)
                    .idleTimeout(24, TimeUnit.HOURS)
                    .enableRetry()
                    .build();
        }
        createStub();
    }

    /**
     * Undoes the addListener made in the constructor.
     */
    public void unregisterListener() {
        NetStateChangeReceiver.removeListener(stateListener);
    }

    public void scheduleConnect() {


        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // With no server there is no channel and no stub, so decodeInfo keeps returning
                // false.
                if (activeServer == null) {
                    Logger.log("lid-dns grpc ActiveServer null... ");
                    return;
                }
                connect();
            }
        });
    }

    private NetStateChangeReceiver.NetStateListener stateListener = new NetStateChangeReceiver.NetStateListener() {
        @Override
        public void onNetworkAvailable() {
            // Only a missing channel triggers a reconnect here, and a shut-down channel is rebuilt
            // by decodeInfo on the next send.
            if (channel == null) {
                scheduleConnect();
            }
        }

        @Override
        public void onNetworkLost() {
        }
    };


    /**
     * Builds an in-memory key store holding only the asset certificate, so the trust manager
     * accepts only server chains that lead to it and not the system roots.
     */
    private SSLSocketFactory loadSslSocketFactory(String certificate) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;

        try (InputStream inputStream = QuicmoManager.getContext().getAssets().open(certificate)) {
            ca = cf.generateCertificate(inputStream);
        }
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream creates an empty store before the entry is added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // Needs the AndroidOpenSSL provider, and if it is absent this throws, which connect
        // catches and logs.
        SSLContext sslContext = SSLContext.getInstance("TLS", "AndroidOpenSSL");
        sslContext.init(null, tmf.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }

    private void createStub() {
        this.stub = DetectServiceGrpc.newStub(channel);
    }

    private DecodeHead.Builder buildDecodeHead() {
        if (headBuilder == null) {
            headBuilder = DecodeHead.newBuilder();
            LidSecret.Builder lidSecret = LidSecret.newBuilder();
//- lidkey          // 密钥key
//- lidsingnature   // 密钥签名
//- lidvertion      // sdk版本号

            lidSecret.setLidkey(""+CameraSettings.getInstance().getAppKey());
            // Concatenating with an empty string turns a null into the text "null", so each setter
            // always gets a String.
            lidSecret.setLidsingnature(""+CameraSettings.getInstance().getSignature());
            lidSecret.setLidvertion(QuicmoManager.getProperty("VERSION"));

//deviceimei      //IMEI
//deviceimsi      //IMSI
//deviceuuid      //UUID

            DeviceInfo.Builder deviceInfo = DeviceInfo.newBuilder();
            Context context = QuicmoManager.getContext();
            String imei = DeviceInfo3.getImei(context);
            // A null or empty IMEI or IMSI is left unset rather than sent as an empty string.
            if (imei != null && !imei.isEmpty()) {
                deviceInfo.setDeviceimei(imei);
            }
            String imsi = DeviceInfo3.getImsi(context);
            if (imsi != null && !imsi.isEmpty()) {
                deviceInfo.setDeviceimsi(imsi);
            }
            UUID.Builder uuid = UUID.newBuilder();
            uuid.setUuid("" + DeviceIdHelper.getUuid(context));
            deviceInfo.setDeviceuuid(uuid.build());
//deviceModel //设备的型号

            deviceInfo.setDeviceModel("" + DeviceInfo3.getModel());

            OsInfo.Builder osInfo = OsInfo.newBuilder();
            osInfo.setOsVersion("" + DeviceInfo3.getOsVersion());
            osInfo.setPlatform("android");
            headBuilder.setDeviceinfo(deviceInfo.build());
            headBuilder.setLidsecret(lidSecret.build());
            headBuilder.setOsinfo(osInfo.build());
        }
        return headBuilder;
    }

    public void resetCache() {
        decodeCache = new LruCache<>(100);
    }

    /**
     * Synchronized so that concurrent callers do not both build the shared head on first use.
     */
    private synchronized Decode buildDecode(int[] bufDatas, int decodeIndex) {
        DecodeHead.Builder decodeHead = buildDecodeHead();
        Decode.Builder decode = Decode.newBuilder();
        DecodeBody.Builder decodeBody = DecodeBody.newBuilder();
        for (int i = 0; i < bufDatas.length; i++) {
            Uint32Arr.Builder uint32Arr = Uint32Arr.newBuilder();
            uint32Arr.setValue(bufDatas[i]);
            // i always equals the current count, so this appends, and a buffer of {7, 9} gives
            // decodevalue [7, 9].
            decodeBody.addDecodevalue(i, uint32Arr.build());
        }
        decodeBody.setDecodeindex(decodeIndex);

        // The head builder is passed in, so its current contents are built into each message.
        decode.setHead(decodeHead);
        decode.setBody(decodeBody.build());
        return decode.build();
    }


    /**
     * Returns true when a request was sent. It returns false when an identical request for the
     * same index was suppressed, even if a timed-out resend went out, and when not connected.
     */
    public boolean decodeInfo(BaseQuicmoInfo info) {
        int[] bufData = info.getBuf();
        int decodeIndex = info.getInnerIndex();
        // Set before any early return, so a request that is suppressed or unsent still resets the
        // status.
        info.setQuicmoStatus(QuicmoStatus.NOT_DECODED);

        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < bufData.length; i++) {
            stringBuffer.append(bufData[i]);
        }
        Logger.d("grpc onNext java package :" + stringBuffer.toString());

        //encode packages
        Decode request;
        request = buildDecode(bufData, decodeIndex);
        //if encode has same package and same requeest, cancel request until time out >500
        //first request time
        Logger.d("grpc onNext java RequestMap size1:" + decodeCache.size());
        // Protobuf messages compare by field values, so equal buffers for the same index count as
        // duplicates.
        Decode cached = decodeCache.get(decodeIndex);
        if (cached != null && cached.equals(request)) {
            Logger.d("grpc onNext java package codes has same cache...");
            if (firstRequestTimes.get(decodeIndex) != null) {
                long startTime = firstRequestTimes.get(decodeIndex);
                long stopTime = System.nanoTime();
                // Converts nanoseconds to milliseconds in two steps: 600,000,000 ns gives 600,000
                // µs and then 600 ms, which passes the 500 ms check below.
                long timeUsed = (stopTime - startTime) / 1000;
                timeUsed = timeUsed/1000;
                Logger.d("grpc onNext java package codes has same cache...timeUsed:" + (timeUsed));
                if (timeUsed >= 500) {
                    decoder.recordRequest(info);
                    decodeCache.remove(decodeIndex);
                    Logger.d("grpc onNext this is requested...< request server id >" + "remove....");
                    // After removing the cache entry, this recursive call sends the request again.
                    // The start time restarts, so later duplicates wait 500 ms from this resend.
                    firstRequestTimes.put(decodeIndex, System.nanoTime());
                    decodeInfo(info);
                    Logger.d("grpc onNext java package codes has same cache...but time out >500");
                }
            }
            // Reached for every duplicate, including the one that triggered the resend above.
            return false;
        }
        // Before the connect on the pool has built the stub, or with no server, nothing is sent
        // or cached, so the next identical request goes out once connected.
        if (stub == null) {
            Logger.d("grpc stub is null...");
            return false;
        }
        // Cached before sending, so a later equal request is suppressed even if this send fails.
        decodeCache.put(decodeIndex, request);


        // A dead channel is rebuilt, and the rebuild also replaces the stub used below.
        if (channel != null) {
            if (channel.isTerminated() || channel.isShutdown()) {
                Logger.d("grpc recreate Stub...");
                connect();
            }
        } else {
            Logger.d("grpc onNext mChannel is null ");
        }
        // Recorded once per index; only a timed-out resend restarts it.
        if (firstRequestTimes.get(decodeIndex) == null) {
            firstRequestTimes.put(decodeIndex, System.nanoTime());
        }

        // Each call opens a new client stream, sends one message and half-closes it. Replies for
        // all streams go to the same responseObserver.
        StreamObserver<Decode> requestStream = stub.decode(responseObserver);
        requestStream.onNext(request);
        requestStream.onCompleted();
        Logger.d("grpc onNext this is requested...< request server id >" + ((decodeCache.get(decodeIndex) == null) ? true : false) + " use:" + decodeIndex);
        return true;
    }


    /**
     * Drops the entry, so the next request for this index is sent even if it is identical.
     */
    public void removeCache(int index) {
        decodeCache.remove(index);
    }
}
