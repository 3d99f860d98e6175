/*
 * Turns per-frame light-source records into decoded IDs, positions and angles, keyed by each
 * record's inner index. Local calls (detect, resolveLocalResult) merge a frame with the record
 * held in infoCache. When no valid decode is cached, detect sends the frame over a gRPC stream.
 * The stream's onNext callback writes the server's answer into that same cached record, and a
 * later detect reads it through mergeCachedInfo. Server requests need connect to have set an
 * address first; every stream callback resets the shared counter of requests sent without a
 * response.
 */
package com.calmerel.lightidlib.jni;

import android.util.LruCache;

import com.calmerel.lightidlib.broadcast.NetStateChangeReceiver;
import com.calmerel.lightidlib.camera.CameraSettings;
import com.calmerel.lightidlib.engine.QCMCoordinateInfo;
import com.calmerel.lightidlib.engine.QCMCoordinateInfos;
import com.calmerel.lightidlib.engine.QCMEulerAngInfos;
import com.calmerel.lightidlib.engine.QuicmoStatus;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.eventbus.EventBus;
import com.calmerel.lightidlib.eventbus.EventMessage;
import com.calmerel.lightidlib.logs.RunLogManager;
import com.calmerel.lightidlib.network.grpc.DecodeClient;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.network.retrofit.model.LidListResModel;

import io.grpc.stub.StreamObserver;
import io.yhow.detect.Coordinate;
import io.yhow.detect.DecodeRet;
import io.yhow.detect.LightStructIndex;
import io.yhow.detect.YawAngle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuicmoDecoder {
    /**
     * Per-index records, up to 100. The gRPC callback only applies results to an index that is
     * still here, so an evicted index loses its pending decode.
     */
    private volatile LruCache<Integer, BaseQuicmoInfo> infoCache = new LruCache<>(100);
    /**
     * Per-index count of frames that arrived without image data; a frame with an image removes the
     * entry.
     */
    private Map<Integer, Integer> lowQualityCounts = new HashMap<>();
    private static final int LOW_QUALITY_WARN_COUNT = 64;
    private StreamObserver<BaseQuicmoInfo> responseObserver;
    private static QuicmoDecoder instance;
    private DecodeClient grpcClient;
    /**
     * Wall-clock milliseconds when each index was first seen. Only 10 indices are kept, so an
     * evicted index restarts its timing.
     */
    private LruCache<Integer, Long> detectStartTimes = new LruCache<>(10);
    /**
     * Milliseconds from the first request to the first response per index, written once while the
     * entry survives in the cache.
     */
    public static LruCache<Integer, Long> networkDecodeTimes = new LruCache<>(10);

    /**
     * Incremented by recordRequest on each accepted request and reset to 0 by onNext, onError and
     * onCompleted, so it counts requests sent since the last stream event of any kind.
     */
    private int mCountinuousRequestNoResponse = 0;
    private String serverAddress;

    private QuicmoDecoder() {

    }


    private void recordDetect(BaseQuicmoInfo quicmoInfo) {
        RunLogManager.getInstance().recordDetectAsync(quicmoInfo);
    }

    /**
     * Returns null when the index has no cached record, so detect goes to the server. Otherwise it
     * may resend a changed image and returns the argument itself, merged with the cache.
     */
    private BaseQuicmoInfo handleDetection(BaseQuicmoInfo newInfo) {
        int innerIndex = newInfo.getInnerIndex();
        // 开始检测时间
        Long localCalcStartTime = detectStartTimes.get(innerIndex);
        // On the first sighting localCalcStartTime stays null here, so the timing block below
        // waits for a later frame.
        if (localCalcStartTime == null) {
            detectStartTimes.put(innerIndex, System.currentTimeMillis());
        }

        // 获取旧定位数据
        BaseQuicmoInfo oldInfo = infoCache.get(innerIndex);
        if (oldInfo == null) {
            //InfoCache中没有记录
            if (newInfo.getBuf() != null) {
                // 未检测成功需要记录一次本地检测时间
                if (localCalcStartTime != null && newInfo.timeDetection == 0) {
                    newInfo.timeDetection = System.currentTimeMillis() - localCalcStartTime;
                    int effectiveArea = 0;
                    if (newInfo.isPositioningAreaValid()) {
                        effectiveArea = 1;
                    }
                    String log = String.format("ID:%s. local detection time=%sms areaValid=%d", newInfo.getQuicmo() + "", newInfo.timeDetection + "", effectiveArea);
                    newInfo.setQuicmoStatus(QuicmoStatus.NOT_DETECTED);
                    RunLogManager.logWarn(3, log);
                }

                // The ID is zeroed before caching, so a cached record carries a nonzero ID only
                // after applyDecodeResult sets it from a server reply.
                newInfo.setQuicmo(0);
                infoCache.put(innerIndex, newInfo);
            }
            return null;
        }

        //infoCache中有记录
        boolean imageChanged = !Arrays.equals(newInfo.getBuf(), oldInfo.getBuf());
        boolean oldImageValid = oldInfo.getBuf() != null;
        boolean newImageValid = newInfo.getBuf() != null;
        // Only a non-null image that differs from the cached one is resent; an identical frame
        // reuses the cached decode.
        if (newImageValid && oldImageValid && imageChanged) {
            if (grpcClient != null && grpcClient.decodeInfo(newInfo)) {
                recordRequest(newInfo);
            }
        }
        return mergeCachedInfo(newInfo, oldInfo);
    }

    /**
     * With no cached record and a nonzero ID, it takes the dimension id from the camera settings
     * entry with that light id, caches the record with its ID zeroed, and returns null. The loop
     * does not break, so the last match wins. A zero ID returns the argument uncached.
     */
    private BaseQuicmoInfo handleStructIndex(BaseQuicmoInfo info) {
        int innerIndex = info.getInnerIndex();
        BaseQuicmoInfo oldInfo = infoCache.get(innerIndex);
        if (oldInfo != null) {
            //InfoCache中有记录，从cache中获取计算好的坐标
            return mergeCachedInfo(info, oldInfo);
        } else {
            if (info.getQuicmo() != 0) {
                List<LidListResModel.DataBean> dataBeans = CameraSettings.getInstance().getDataBeans();
                if (dataBeans != null) {
                    for (LidListResModel.DataBean dataBean : dataBeans) {
                        if (dataBean.getLightId() == info.getQuicmo()) {
                            Logger.log("setQuicmoStructindex:" + dataBean.getDimensionId());
                            info.setQuicmoStructindex(dataBean.getDimensionId());
                        }
                    }
                }
                info.setQuicmo(0);
                infoCache.put(innerIndex, info);
                return null;
            }
            return info;
        }
    }

    public void connect(String address) {
        this.serverAddress = address;
        createClient(address);
    }

    /**
     * handleStructIndex returns either null or its own argument, so this method always returns the
     * argument. The branches differ only in low-quality bookkeeping, which runs only when the
     * merged record is not valid.
     */
    public BaseQuicmoInfo resolveLocalResult(BaseQuicmoInfo oldInfo) {
        BaseQuicmoInfo newInfo = handleStructIndex(oldInfo);
        if (newInfo != null) {
            if (!newInfo.isQuicmoValid()) {
                int innerIndex = oldInfo.getInnerIndex();
                if (oldInfo.getBuf() == null) {
                    // 无图片数据时计入低质量计数
                    countLowQuality(innerIndex);
                } else {
                    lowQualityCounts.remove(innerIndex);
                }
                return newInfo;
            } else {
                return oldInfo;
            }
        } else {
            return oldInfo;//未判断oldInfo是否合法
        }
    }

    public BaseQuicmoInfo detect(BaseQuicmoInfo oldInfo) {
        // 1.local
        BaseQuicmoInfo newInfo = handleDetection(oldInfo);
        // handleDetection returns null or oldInfo itself, so the buffers compared are the same
        // array; the choice below rests on the cached record's validity.
        boolean sameImage = newInfo == null || newInfo.getBuf() == null || oldInfo.getBuf() == null || Arrays.equals(newInfo.getBuf(), oldInfo.getBuf());

        // 获取上一帧有效的且图片相同的定位结果,则直接返回
        if (newInfo != null && newInfo.isQuicmoValid() && sameImage) {
            return newInfo;
        } else {
            // 2.server
            int innerIndex = oldInfo.getInnerIndex();
            // Rebuilds the client on demand from the address given to connect; without connect no
            // request is ever sent.
            if (grpcClient == null) {
                if (serverAddress != null) {
                    createClient(serverAddress);
                }
            }
            // A frame with an image clears its low-quality count and is sent. A frame without one
            // counts toward the low-quality warning. With no client but an image, nothing happens.
            if (grpcClient != null && oldInfo.getBuf() != null) {
                lowQualityCounts.remove(innerIndex);
                if (grpcClient.decodeInfo(oldInfo)) {
                    recordRequest(oldInfo);
                }
            } else if (oldInfo.getBuf() == null) {
                countLowQuality(innerIndex);
            }
            // Null means the answer is pending; it arrives asynchronously in infoCache and a later
            // detect picks it up through the merge.
            return null;
        }
    }

    /**
     * Created on the first call and shared by all callers afterwards.
     */
    public static QuicmoDecoder getInstance() {
        if (instance == null) {
            instance = new QuicmoDecoder();
        }
        return instance;
    }

    private void createClient(String address) {
        // The decoder passes itself and this observer to the client; replies are matched to
        // records by their decode index.
        grpcClient = new DecodeClient(this, address, new StreamObserver<DecodeRet>() {
            @Override
            public void onNext(DecodeRet decodeRet) {
                Logger.d("grpc test DecodeRet:" + decodeRet.toString());
                mCountinuousRequestNoResponse = 0;//清零
                if (decodeRet == null) {
                    Logger.e("grpc onNext DecodeRet is null.");
                    return;
                }
                int innerIndex = decodeRet.getDecodeindex();

                long now = System.nanoTime();
                // Nanoseconds to milliseconds, e.g. request at 2,000,000,000 ns and reply at
                // 2,150,000,000 ns gives 150 ms; only the first reply per index is timed.
                if (networkDecodeTimes.get(innerIndex) == null) {
                    long requestStartTime = DecodeClient.firstRequestTimes.get(innerIndex);
                    long decodeTime = (now - requestStartTime) / 1000 / 1000;
                    networkDecodeTimes.put(innerIndex, decodeTime);
                }
                //获取旧定位数据
                BaseQuicmoInfo oldInfo = infoCache.get(innerIndex);
                // A nonzero lid is applied only while the index is still cached. A lid of 0 means
                // no decode, so the client is told to drop its cache for that index.
                if (oldInfo != null && decodeRet.getLid() != 0) {
                    // 记录解码耗时
                    if (oldInfo.timeNetworkDecode == 0) {
                        oldInfo.timeNetworkDecode = networkDecodeTimes.get(innerIndex);
                        LightStructIndex lightstructindex = decodeRet.getLightstructindex();
                        String log = String.format("ID:%s. net decode time=%sms StructIndex=%d",
                                decodeRet.getLid() + "", oldInfo.timeNetworkDecode + "", lightstructindex.getCodeValue());
                        RunLogManager.logWarn(3, log);
                        Logger.d("quicmoInfo.decode:" + lightstructindex.getCodeValue());
                    }
                    // 需要设置的值：QuicmoStatus、QuicmoStructindex、Quicmo
                    applyDecodeResult(decodeRet, oldInfo);
                    recordDetect(oldInfo);
                } else if (decodeRet.getLid() == 0) {
                    int decodeIndex = decodeRet.getDecodeindex();
                    grpcClient.removeCache(decodeIndex);
                }
            }

            @Override
            public void onError(Throwable t) {
                mCountinuousRequestNoResponse = 0;
                Logger.log("grpc test onError:" + t.toString());
                if (responseObserver != null) {
                    responseObserver.onError(t);
                }
                if (grpcClient != null) {
                    // INTERNET_ANOMALY is posted only while NetStateChangeReceiver.netStateFlag is
                    // false.
                    if (!NetStateChangeReceiver.netStateFlag)
                    {
                        EventMessage message = new EventMessage(SdkException.StatusCode.INTERNET_ANOMALY.ordinal());
                        EventBus.getDefault().post(message);
                    }
                }
            }

            @Override
            public void onCompleted() {
                Logger.d("grpc test onCompleted:");
                if (grpcClient != null) {
                    // The stream ended, so the client's per-index caches are reset.
                    grpcClient.resetCache();
                }
                mCountinuousRequestNoResponse = 0;
            }
        });
    }

    // 解码成功后，处理状态数据
    private void applyDecodeResult(DecodeRet decodeRet, BaseQuicmoInfo oldInfo) {
        // 光源结构值
        LightStructIndex lightstructindex = decodeRet.getLightstructindex();
        // A struct index of -1 marks an unregistered light. Otherwise the first coordinate entry
        // with a matching lid size index becomes the reverse position, provided the positioning
        // area is valid.
        int quicmoStructindex = lightstructindex.getCodeValue();
        ArrayList<QCMCoordinateInfo> qcmCoordinateInfos = oldInfo.getCoordinateInfoList();

        if (quicmoStructindex != -1) {
            if (oldInfo.isPositioningAreaValid()) {
                for (QCMCoordinateInfo positionInfo : qcmCoordinateInfos) {
                    if (positionInfo.getLidSizeIndex() == quicmoStructindex) {
                        oldInfo.setReversePosition(positionInfo);
                        break;
                    } else {
                        Logger.d("no support quicmo struct index! now=" + quicmoStructindex + "local struct index " + positionInfo.getLidSizeIndex() + " :" + positionInfo.getLidSizeIndex());
                    }
                }
            } else {
                // READY is never set here; mergeCachedInfo derives it when a later frame reads
                // this record.
                oldInfo.setQuicmoStatus(QuicmoStatus.INVALID_POSITION);
            }
        } else {
            oldInfo.setQuicmoStatus(QuicmoStatus.NOT_REGISTERED);
        }

        // Position, angles, ID and the valid flag are written whatever status was chosen above.
        oldInfo.setQuicmoStructindex(quicmoStructindex);
        // 解码坐标数据
        Coordinate coordinate = decodeRet.getCoordinate();
        QCMCoordinateInfos qcmCoordinateInfo = new QCMCoordinateInfos();
        qcmCoordinateInfo.setLatitude(coordinate.getLatitude());
        qcmCoordinateInfo.setLongitude(coordinate.getLongitude());
        qcmCoordinateInfo.setAltitude(coordinate.getAltitude());
        qcmCoordinateInfo.setHeight(coordinate.getHeight());

        // 角度
        YawAngle positionangle = decodeRet.getPositionangle();
        QCMEulerAngInfos eulerAngInfo = new QCMEulerAngInfos();
        eulerAngInfo.setRoll(positionangle.getRoll());
        eulerAngInfo.setPitch(positionangle.getPitch());
        eulerAngInfo.setYaw(positionangle.getYaw());

        // 更新解码信息
        oldInfo.setQuicmoPosition(qcmCoordinateInfo);
        oldInfo.setEulerAngInfos(eulerAngInfo);
        oldInfo.setQuicmo(decodeRet.getLid());
        oldInfo.setQuicmoValid(true);
    }

    /**
     * The client object is kept, so detect will not rebuild it after this.
     */
    public void disconnect() {
        if (grpcClient != null) {
            grpcClient.unregisterListener();
        }
    }

    private void countLowQuality(int innerIndex) {
        int count;
        if (lowQualityCounts.containsKey(innerIndex)) {
            count = lowQualityCounts.get(innerIndex);
        } else {
            count = 0;
        }
        count++;
        lowQualityCounts.put(innerIndex, count);
        // Example: the 64th consecutive imageless frame for an index posts IMAGE_LOW_QUALITY and
        // removes the count, so the next such frame starts again at 1.
        if (count >= LOW_QUALITY_WARN_COUNT) {
            EventMessage message = new EventMessage();
            message.statusCode = SdkException.StatusCode.IMAGE_LOW_QUALITY.ordinal();
            EventBus.getDefault().post(message);
            lowQualityCounts.remove(innerIndex);

            RunLogManager.logInfo(3, "SdkException:" + SdkException.StatusCode.IMAGE_LOW_QUALITY.name());
        }
    }

    /**
     * Called after each request the client accepts. Ten requests with no stream event bring the
     * counter to 10; the eleventh posts SERVER_ANOMALY, resets the counter, and marks that record
     * NOT_DECODED instead of counting it.
     */
    public void recordRequest(BaseQuicmoInfo newInfo) {
        if (mCountinuousRequestNoResponse >= 10) {
            RunLogManager.logWarn(3, "detect success,but Continuous Request NoResponse size >=10");
            RunLogManager.logInfo(3, "SdkException:" + SdkException.StatusCode.SERVER_ANOMALY.name() + " in grpc");
            EventBus.getDefault().post(new EventMessage(SdkException.StatusCode.SERVER_ANOMALY.ordinal()));
            mCountinuousRequestNoResponse = 0;
            newInfo.setQuicmoStatus(QuicmoStatus.NOT_DECODED);
        } else {
            Logger.log("grpc detect success,ContinuousRequestNoResponse++");
            mCountinuousRequestNoResponse++;
        }
    }

    /**
     * Copies the geometry of a changed image into the cached record, so a later server reply uses
     * the latest coordinate list. Then it copies the cached ID, validity, status and timings into
     * newInfo and returns newInfo itself.
     */
    private BaseQuicmoInfo mergeCachedInfo(BaseQuicmoInfo newInfo, BaseQuicmoInfo cacheInfo) {
        // 当原始图片数据发生变化时，重新赋值cache中相关位置等信息为新的值
        if (newInfo.getBuf() != null && !Arrays.equals(newInfo.getBuf(), cacheInfo.getBuf())) {
            cacheInfo.setBuf(newInfo.getBuf());
            cacheInfo.setQcmPosX(newInfo.getQcmPosX());
            cacheInfo.setQcmPosY(newInfo.getQcmPosY());
            cacheInfo.setWidth(newInfo.getWidth());
            cacheInfo.setHeight(newInfo.getHeight());
            cacheInfo.setCoordinateInfoList(newInfo.getCoordinateInfoList());
            cacheInfo.setBackgroundWidth(newInfo.getBackgroundWidth());
            cacheInfo.setBackgroundHeight(newInfo.getBackgroundHeight());
        }
        newInfo.setQuicmo(cacheInfo.getQuicmo());
        newInfo.setQuicmoValid(cacheInfo.isQuicmoValid());
        int lightStructindex = cacheInfo.getQuicmoStructindex();
        Logger.log("lightStructindex:" + lightStructindex);
        // The status is recomputed only when a decoded ID exists; with ID 0 newInfo keeps whatever
        // status it already had.
        if (newInfo.getQuicmo() != 0) {
            ArrayList<QCMCoordinateInfo> qcmCoordinateInfos = newInfo.getCoordinateInfoList();
            if (lightStructindex != -1) {
                for (QCMCoordinateInfo positionInfo : qcmCoordinateInfos) {
                    Logger.d("coordinateInfoList lightStructindex:" + positionInfo.getLidSizeIndex());
                    // There is no break, so the last coordinate entry with a matching lid size
                    // index becomes the reverse position.
                    if (positionInfo.getLidSizeIndex() == lightStructindex) {
                        newInfo.setReversePosition(positionInfo);
                    }
                }
                if (newInfo.isPositioningAreaValid()) {
                    newInfo.setQuicmoStatus(QuicmoStatus.READY);
                } else {
                    newInfo.setQuicmoStatus(QuicmoStatus.INVALID_POSITION);
                }
            } else {
                newInfo.setQuicmoStatus(QuicmoStatus.NOT_REGISTERED);
            }
        }
        // Timings always come from the cache, so a caller sees the first decode and detection
        // times recorded for the index.
        newInfo.timeNetworkDecode = cacheInfo.timeNetworkDecode;
        newInfo.timeDetection = cacheInfo.timeDetection;
        Logger.log("quicmoInfo.decode:" + newInfo.timeNetworkDecode);
        return newInfo;
    }

}
