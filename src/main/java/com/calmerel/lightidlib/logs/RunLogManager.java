/*
 * Buffers run-log entries from logWarn and logInfo and detection records from recordDetect in
 * memory, and sends them to a server through Retrofit calls. When there is no network or a request
 * fails, it writes them to millisecond-named files under the scanlog and runlog directories
 * instead. Run logs fill one of two synchronized lists; at 500 entries the full list becomes
 * runLogPendingUpload, and a pool task uploads it or appends it to a file. After each reply,
 * stored runlog files are uploaded one per request, oldest first. Detection records are batched at
 * 100, and stored scan files are drained by requestScanUpload. The schedule methods share the
 * runLogBusy flag and return at once while it is set; each path clears it when its request or file
 * write ends.
 */
package com.calmerel.lightidlib.logs;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.calmerel.lightidlib.camera.CameraSettings;
import com.calmerel.lightidlib.device.DeviceIdHelper;
import com.calmerel.lightidlib.config.RetrofitClient;
import com.calmerel.lightidlib.engine.QuicmoManager;
import com.calmerel.lightidlib.engine.SdkException;
import com.calmerel.lightidlib.eventbus.EventBus;
import com.calmerel.lightidlib.eventbus.EventMessage;
import com.calmerel.lightidlib.util.DateUtil;
import com.calmerel.lightidlib.util.DeviceInfo3;
import com.calmerel.lightidlib.util.FileUtil;
import com.calmerel.lightidlib.util.Logger;
import com.calmerel.lightidlib.util.NetworkState;
import com.calmerel.lightidlib.util.ThreadPoolManager;
import com.calmerel.lightidlib.util.LogFileStore;
import com.calmerel.lightidlib.jni.BaseQuicmoInfo;
import com.calmerel.lightidlib.jni.JniUtil;
import com.calmerel.lightidlib.network.retrofit.model.ResponseModel;
import com.calmerel.lightidlib.network.retrofit.model.SDKRunLogRequestBody;
import com.calmerel.lightidlib.network.retrofit.model.UserRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 统计日志管理器
 */
public class RunLogManager {

    /**
     * Entry count at which the run-log list being filled is swapped out and handed to
     * scheduleRunLogUpload.
     */
    private static final int MAX_CACHE_SIZE = 500;
    /**
     * Entry count at or above which each new detection record schedules a detection upload.
     */
    private static final int FLUSH_SIZE = 100;
    /**
     * Size limit for one log file in bytes; past it, getScanLogFile and getRunLogFile start a new
     * millisecond-named file.
     */
    private static final int MAX_LOG_FILE_SIZE_BYTES = 1024 * 1024;// 1M
    /**
     * Shared by the scan-file and cached run-log retry paths and only ever incremented; a failure
     * retries while it is at most 10, so values 0 to 10 give 11 retries in all, after which each
     * failure posts a SERVER_ANOMALY event.
     */
    private int retryCount = 0;
    /**
     * Static so the static logWarn and logInfo can read it; it starts at 0, so both record until
     * setLogLevel raises it.
     */
    private static int logLevel;
    private static RunLogManager instance;
    private final File scanLogDir;

    /**
     * Detection buffers. recordDetect adds to detectLogsCurrent, and detectLogsPending is the list
     * that uploadDetectLogs sends and flushDetectLogToFile writes out.
     */
    private LinkedList<UserRequestBody.LogsEntity> detectLogsPrimary = new LinkedList<>();
    private LinkedList<UserRequestBody.LogsEntity> detectLogsSecondary = new LinkedList<>();
    /**
     * Both stay null until the first recordDetect call; the upload and flush paths return early
     * while detectLogsPending is null.
     */
    private LinkedList<UserRequestBody.LogsEntity> detectLogsCurrent;
    private LinkedList<UserRequestBody.LogsEntity> detectLogsPending;

    /**
     * runLogCurrent and runLogSpare are the two buffers. runLogFilling points at the one taking
     * new entries, and runLogPendingUpload at the one to upload or flush. All stay null until the
     * first appendRunLog call, and flushPendingRunLogs sets runLogCurrent back to null so the next
     * entry starts a fresh list.
     */
    private volatile List<SDKRunLogRequestBody.LogsEntity> runLogCurrent;
    private volatile List<SDKRunLogRequestBody.LogsEntity> runLogSpare;
    private volatile List<SDKRunLogRequestBody.LogsEntity> runLogFilling;
    private volatile List<SDKRunLogRequestBody.LogsEntity> runLogPendingUpload;

    /**
     * Sum of trimmed message lengths in characters, not encoded bytes, since the last reply or new
     * file; getRunLogFile weighs it against the room left in the newest file.
     */
    private volatile long runLogBytes;
    private File runLogDir;
    private volatile boolean runLogBusy;
    /**
     * Set by requestScanUpload and cleared when uploadScanResults finds no file or a request ends,
     * so only one scan-file chain is started at a time.
     */
    private boolean scanBusy;
    /**
     * Set when a scan request starts; after a stored scan file is uploaded, it is true only if
     * deleting that file failed.
     */
    private volatile boolean scanUploading;

    private RunLogManager() {
        // Both log directories sit under the storage directory from FileUtil and are created here
        // if absent.
        File externalFile = FileUtil.getStorageDir(QuicmoManager.getContext());
        Logger.info("externalFile：" + externalFile.getPath());
        scanLogDir = new File(externalFile, "scanlog");
        if (!scanLogDir.exists()) {
            scanLogDir.mkdirs();
        }
        runLogDir = new File(externalFile, "runlog");
        if (!runLogDir.exists()) {
            runLogDir.mkdirs();
        }
        RunLogManager.logWarn(3, "cpu:" + Build.HARDWARE);
    }

    /**
     * @return 单例的RunLogManager
     */
    public static synchronized RunLogManager getInstance() {
        // The method is synchronized on the class, so concurrent first calls build only one
        // instance.
        if (instance == null) {
            instance = new RunLogManager();
        }
        return instance;
    }

    /**
     * 上传扫描日志
     */
    private void uploadDetectLogs() {
        UserRequestBody body = createUserRequestBody();
        // detectLogsPending is null until recordDetect has run once; clearing runLogBusy here
        // releases the flag taken by scheduleDetectUpload.
        if (this.detectLogsPending == null) {
            Logger.debug("read detect log null...");
            this.runLogBusy = false;
            return;
        }
        // The request carries the entries of the pending list, the one recordDetect fills. On
        // success those entries leave it, while records added meanwhile stay for the next upload;
        // on failure its entries are written to disk.
        final List<UserRequestBody.LogsEntity> sentLogs;
        // The copy is made under the instance lock because recordDetect, also synchronized, may
        // add to the same list while the request is in flight.
        synchronized (this) {
            sentLogs = new ArrayList<>(detectLogsPending);
        }
        body.setLogs(sentLogs);
        Call<ResponseModel> call = RetrofitClient.getInstance().getApiService().uploadScanLog(body);
        Logger.debug("lid-logs start request...");
        scanUploading = true;
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.info("lid-logs/user-logs-version failed:" + t.getMessage());
                // flushDetectLogToFile writes everything now in the pending list, including
                // records added after the copy, and then empties it.
                flushDetectLogToFile();
                runLogBusy = false;
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel body = response.body();
                // response.body() is null for an error status, and that branch keeps the entries
                // in memory without writing them, so the next upload copies them again.
                if (body != null) {
                    Logger.debug("upload scan result success message:" + body.toString());
                    clearSentLogs();
                } else {
                    Logger.debug("upload scan result success body null... ");
                    runLogBusy = false;
                }
            }

            private void clearSentLogs() {
                synchronized (RunLogManager.this) {
                    // removeAll drops each pending element equal to one in sentLogs; later records
                    // are not in sentLogs and remain.
                    detectLogsPending.removeAll(sentLogs);
                }
                runLogBusy = false;
            }
        });
    }

    /**
     * 上传runlogs
     */
    public void uploadRunLogs() {
        final Context context = QuicmoManager.getContext();
        // runLogPendingUpload is first assigned by appendRunLog. An empty list releases runLogBusy
        // without sending a request.
        if (runLogPendingUpload.isEmpty()) {
            runLogBusy = false;
            return;
        }
        Logger.debug("runlog waiting http request ");
        // The body holds the pending list itself, not a copy; onResponse later clears that same
        // list.
        SDKRunLogRequestBody body = buildRunLogRequest(context, runLogPendingUpload);
        RetrofitClient.getInstance().getApiService().uploadDetectLog(body).enqueue(new Callback<ResponseModel>() {

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.debug("runlog requestUpload upload SDK Run log failed:" + t.toString());
                //失败场景需要将缓存的数据先持久化到本地
                flushRunLogToFile();
                runLogBusy = false;
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel body = response.body();
                Logger.debug("runlog requestUpload onResponse:" + response.toString());
                if (body != null) {
                    Logger.debug("upload SDK Run log success..." + body.toString());
                }
                // Retrofit calls onResponse for any HTTP reply, including error status codes. On
                // an error status the pending entries go to disk, as on a failure. Every reply then
                // clears the pending entries and the byte counter, and chains into the upload of
                // files left on disk.
                runLogBusy = false;
                if (!response.isSuccessful()) {
                    flushRunLogToFile();
                }
                runLogPendingUpload.clear();
                runLogBytes = 0;
                // runLogBusy was cleared just above, so this call takes the flag again and starts
                // uploading stored runlog files on a pool thread.
                scheduleCachedUpload(QuicmoManager.getContext());
            }
        });
    }

    /**
     * Fills the device and key header fields and attaches the given entries; createUserRequestBody
     * builds the matching header for scan uploads, with an app id instead of nonce and log level.
     */
    private SDKRunLogRequestBody buildRunLogRequest(Context context, List<SDKRunLogRequestBody.LogsEntity> runlogCache) {
        SDKRunLogRequestBody body = new SDKRunLogRequestBody();
        body.setDeviceUuid(DeviceIdHelper.getDeviceUuid(QuicmoManager.getContext()));
        String imei = DeviceInfo3.getImei(context);
        // DeviceInfo3 must return non-null strings here; an empty value leaves the field unset.
        if (!imei.isEmpty()) {
            body.setDeviceImei(imei);
        }
        String imsi = DeviceInfo3.getImsi(context);
        if (!imsi.isEmpty()) {
            body.setDeviceImsi(imsi);
        }
        body.setLidVersion(QuicmoManager.getProperty("VERSION"));
        body.setDeviceModel(DeviceInfo3.getModel());
        body.setOsVersion(DeviceInfo3.getOsVersion() + "");
        body.setPlatform("android");
        body.setLidKey(CameraSettings.getInstance().getAppKey());
        body.setLidSingnature(CameraSettings.getInstance().getSignature());
        body.setLogs(runlogCache);
        // The nonce is the fixed text shown here, the same on every request.
        body.setLidNonce("lid nonce");
        body.setLogsLevel(CameraSettings.getInstance().getLogLevel());
        return body;
    }

    /**
     * Appends the pending run-log entries to the current runlog file and empties the list, so they
     * leave memory and are later sent by uploadCachedRunLogs.
     */
    private void flushRunLogToFile() {
        Logger.debug("flushBuffer writeBuffer2File........");
        if (runLogPendingUpload == null) {
            return;
        }
        if (runLogPendingUpload.isEmpty()) {
            return;
        }

        // getRunLogFile may delete the oldest file, and resets runLogBytes when it starts a new
        // one.
        File logFile = getRunLogFile();
        LogFileStore.appendLogs(logFile, runLogPendingUpload);
        Logger.debug("flushBuffer ........" + logFile.getPath());
        Logger.debug("flushBuffer ........" + runLogDir.toString());
        runLogPendingUpload.clear();
    }

    /**
     * synchronized so the write and clear cannot interleave with recordDetect adding to the same
     * list.
     */
    private synchronized void flushDetectLogToFile() {
        if (detectLogsPending == null) {
            return;
        }
        if (detectLogsPending.isEmpty()) {
            return;
        }
        File logFile = getScanLogFile();
        LogFileStore.appendLogs(logFile, detectLogsPending);
        detectLogsPending.clear();
    }


    /**
     * 设置日志级别,需要发送给算法
     *
     * @param level 日志的级别
     */
    public void setLogLevel(int level) {
        // The level is kept in a static field for logWarn and logInfo and is also handed to
        // JniUtil.setAlgLogLevel.
        logLevel = level;
        JniUtil.setAlgLogLevel(level);
    }

    /**
     * 获取日志的级别
     *
     * @return 日志的级别
     */
    public int getLogLevel() {
        return logLevel;
    }

    /**
     * 写入日志
     *
     * @param errorType 错误类型
     * @param errorDesc 错误描述
     */
    public static void logWarn(int errorType, String errorDesc) {
        // Records only once the singleton exists. A warning is kept when the level is 6 or below,
        // so level 7 drops it.
        if (instance != null && logLevel <= 6) {
            instance.recordLog(errorType, errorDesc);
        }
    }

    /**
     * 写入信息日志
     *
     * @param errorType 错误类型
     * @param errorDesc 错误描述
     */
    public static void logInfo(int errorType, String errorDesc) {
        // Info uses a threshold of 5, one below logWarn: at level 6 info is dropped while warnings
        // are still kept.
        if (instance != null && logLevel <= 5) {
            instance.recordLog(errorType, errorDesc);
        }
    }

    /**
     * 记录运行日志,附带时间和位置
     *
     * @param errorType 错误类型
     * @param errorDesc 错误描述
     */
    private void recordLog(int errorType, String errorDesc) {
        // The time is taken when the entry is made, not when it is sent.
        String time = DateUtil.formatDate(System.currentTimeMillis());
        Location deviceLocation = CameraSettings.getInstance().getLocation();
        // Without a known location, both coordinates stay 0.
        double longitude = 0;
        double latitude = 0;
        if (deviceLocation != null) {
            latitude = deviceLocation.getLatitude();
            longitude = deviceLocation.getLongitude();
        }
        // The entry's error type is always 0; the caller's errorType goes into the log-model
        // field.
        appendRunLog(0, errorDesc, time, longitude, latitude, errorType);
    }

    /**
     * 上传缓存的运行日志
     */
    public void scheduleCachedUpload(final Context context) {
        // Returns while any upload or flush holds runLogBusy; otherwise it takes the flag, which
        // uploadCachedRunLogs or its callbacks release.
        if (runLogBusy) {
            return;
        }
        runLogBusy = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadCachedRunLogs(context);
            }
        });
    }

    /**
     * 追加运行日志到缓存,满500条时切换缓存并上传
     */
    private void appendRunLog(int type, String desc, String time, double longitude, double latitude, int logModel) {
        // Null or empty descriptions are dropped; a blank one such as three spaces is kept and
        // becomes empty after trim.
        if (desc == null || desc.isEmpty()) {
            return;
        }
        // The first entry creates the primary list and points both the filling and pending
        // references at it.
        if (runLogCurrent == null) {
            runLogCurrent = Collections.synchronizedList(new ArrayList<>());
            runLogFilling = runLogCurrent;
            runLogPendingUpload = runLogCurrent;
        }
        SDKRunLogRequestBody.LogsEntity logsEntity = new SDKRunLogRequestBody.LogsEntity();
        logsEntity.setErrorType(type);
        String msg = desc.trim();
        logsEntity.setErrorDesc(msg);
        // Counts characters of the trimmed text; for example, "  abc " adds 3.
        runLogBytes += msg.length();
        Logger.info("mMsgLen:" + runLogBytes);
        logsEntity.setRecordDate(time);
        logsEntity.setLatitude(latitude);
        logsEntity.setLongitude(longitude);
        logsEntity.setLidLogModel(logModel);
        runLogFilling.add(logsEntity);
        Logger.debug("writeRunLogList:" + runLogPendingUpload.size());
        // Entries go to the list being filled, not to the one being uploaded. When it holds 500,
        // it becomes the pending upload and the other list is filled. While an upload is in
        // flight, scheduleRunLogUpload returns at once.
        if (runLogFilling.size() >= MAX_CACHE_SIZE) {
            // The spare list is created lazily, at the first swap.
            if (runLogSpare == null) {
                runLogSpare = Collections.synchronizedList(new ArrayList<>());
            }
            if (runLogFilling == runLogCurrent) {
                runLogPendingUpload = runLogCurrent;
                runLogFilling = runLogSpare;
            } else {
                runLogPendingUpload = runLogSpare;
                runLogFilling = runLogCurrent;
            }
            scheduleRunLogUpload();
        }
    }

    /**
     * 扫描结果上报
     */
    public void requestScanUpload() {
        // Each successful upload chains to the next stored file, so one call drains the scanlog
        // directory until it is empty or a request ends the chain.
        if (scanBusy) {
            return;
        }
        scanBusy = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                uploadScanResults();
            }
        });
    }

    /**
     * 记录识别结果：添加到列表里面
     *
     * @param info 识别结果
     */
    public synchronized void recordDetect(BaseQuicmoInfo info) {
        Logger.debug("recordDetect  size ...");
        // Each call points both references at detectLogsPrimary before adding, so the new record
        // lands in the list that uploads send and flushes write.
        detectLogsCurrent = this.detectLogsPrimary;
        detectLogsPending = this.detectLogsPrimary;
        UserRequestBody.LogsEntity logModel = new UserRequestBody.LogsEntity();
        logModel.setLocationX(info.x);
        logModel.setLocationY(info.y);
        logModel.setLocationZ(info.z);
        logModel.setLid(info.getQuicmo());
        String logTime = DateUtil.formatDate(System.currentTimeMillis());
        logModel.setRecordDate(logTime);
        detectLogsCurrent.add(logModel);
        // Once the list holds 100 or more, every call tries to schedule; while runLogBusy is held
        // that returns at once, and the next record tries again.
        if (detectLogsCurrent.size() >= FLUSH_SIZE) {
            if (detectLogsCurrent == detectLogsPrimary) {
                detectLogsPending = this.detectLogsPrimary;
                detectLogsCurrent = this.detectLogsSecondary;
            } else {
                detectLogsCurrent = this.detectLogsSecondary;
                detectLogsPending = this.detectLogsPrimary;
            }
            scheduleDetectUpload();
        }
    }

    /**
     * Picks the scanlog file to append to. With 10 or more files the oldest is deleted first, and
     * the newest is reused unless it already holds 1 MB or more.
     */
    private File getScanLogFile() {
        List<String> stringList = listSortedLogFiles(scanLogDir);
        int len = stringList.size();
        if (len >= 10) {
            String delFile = stringList.get(0);
            File cacheFile = new File(scanLogDir, delFile);
            FileUtil.deleteFile(cacheFile);
        }
        // len was counted before the delete, but only index 0 was removed, so index len - 1 still
        // names the newest file.
        if (len >= 1) {
            String lastFile = stringList.get(len - 1);
            File lastLogFile = new File(scanLogDir, lastFile);
            long length = FileUtil.getFileSize(lastLogFile.getPath());
            Logger.debug("runlog lastFilePath:" + lastLogFile);
            // A newest file of 1,048,576 bytes gets a new file, while one of 1,048,575 bytes is
            // still appended to, so a file can pass 1 MB by one write.
            if (length >= MAX_LOG_FILE_SIZE_BYTES) {
                return createTimestampFile(scanLogDir);
            } else {
                return lastLogFile;
            }
        } else {
            return createTimestampFile(scanLogDir);
        }
    }

    /**
     * The file name is the current millisecond count, which listSortedLogFiles parses back as a
     * long for ordering. An existing file of that name is returned as is, and a failed
     * createNewFile only prints the stack trace and still returns the File.
     */
    private File createTimestampFile(File directory) {
        long currentVal = System.currentTimeMillis();
        File cacheFile = new File(directory, currentVal + "");
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return cacheFile;
    }

    private File getRunLogFile() {
        File directory = runLogDir;
        // The directory is checked again here because this path runs long after the constructor
        // created it.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        List<String> stringList = listSortedLogFiles(directory);
        int len = stringList.size();
        //删除日志文件，如果达到10个文件的情况
        if (len >= 10) {
            String delFile = stringList.get(0);
            File cacheFile = new File(directory, delFile);
            FileUtil.deleteFile(cacheFile);
        }
        //取记录
        if (len >= 1) {
            String lastFile = stringList.get(len - 1);
            File lastLogFile = new File(directory, lastFile);
            long length = FileUtil.getFileSize(lastLogFile.getPath());
            Logger.debug("runlog lastFilePath:" + lastLogFile);
            // Unlike the scan check, the bytes buffered since the last reply count too. A newest
            // file of 1,000,000 bytes leaves 48,576; with runLogBytes at 50,000 a new file is
            // started and the counter reset, while at 40,000 the newest file is reused.
            if (runLogBytes > (MAX_LOG_FILE_SIZE_BYTES - length)) {
                runLogBytes = 0;
                return createLogFile(directory);
            } else {
                return lastLogFile;
            }
        } else {
            return createLogFile(directory);
        }
    }

    /**
     * Same naming and failure handling as createTimestampFile, with the new path logged.
     */
    private File createLogFile(File directory) {
        long currentVal = System.currentTimeMillis();
        File cacheFile = new File(directory, currentVal + "");
        if (!cacheFile.exists()) {
            try {
                cacheFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Logger.debug("runlog createNewFile:" + cacheFile.getPath());
        return cacheFile;
    }

    /**
     * 在后台线程记录识别结果
     */
    public void recordDetectAsync(final BaseQuicmoInfo info) {
        // Moves the record onto a pool thread; recordDetect's lock serializes it with the
        // detection upload copy and the file flush.
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                recordDetect(info);
            }
        });
    }

    /**
     * Shares runLogBusy with the run-log paths, so a detection upload is skipped while a run-log
     * upload or flush is active, and the reverse.
     */
    private void scheduleDetectUpload() {
        if (runLogBusy) {
            return;
        }
        runLogBusy = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The network is checked on the pool thread just before sending; when offline, the
                // pending records go to a scan file.
                boolean isNetworkConnected = NetworkState.isConnected();
                if (isNetworkConnected) {
                    uploadDetectLogs();
                } else {
                    //无网络时录入文件
                    flushDetectLogToFile();
                    runLogBusy = false;
                }
            }
        });
    }

    public void scheduleRunLogUpload() {
        Logger.verbose("tryUploadRunLog ...");
        if (runLogBusy) {
            return;
        }
        runLogBusy = true;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //发送数据之前进行网络状态的判断
                boolean isNetworkConnected = NetworkState.isConnected();
                if (isNetworkConnected) {
                    uploadRunLogs();
                } else {
                    //无网络时录入文件
                    Logger.debug("tryUploadRunLog:writeBuffer2File ");
                    // Writing to file empties the pending list, so these entries are later sent
                    // through uploadCachedRunLogs.
                    flushRunLogToFile();
                    runLogBusy = false;
                }
            }
        });
    }

    /**
     * Reads only the oldest scan file, and returns null when the directory lists no files.
     */
    private List<UserRequestBody.LogsEntity> readScanLogs() {
        File logFile = getOldestLogFile(scanLogDir);
        if (logFile != null) {
            return LogFileStore.readLogs(logFile);
        }
        return null;
    }

    private File getOldestLogFile(File logDir) {
        List<String> fileList = listSortedLogFiles(logDir);
        if (fileList.isEmpty()) {
            return null;
        }
        File oldestLog = new File(logDir.getPath(), fileList.get(0));
        Logger.debug("getOldestRecordFile:" + oldestLog.getPath());
        return oldestLog;
    }

    /**
     * Every name in the directory must parse as a long, or Long.valueOf throws
     * NumberFormatException.
     */
    private List<String> listSortedLogFiles(File logDir) {
        List<String> fileList = FileUtil.listFileNames(logDir.getPath());
        //对list 进行排序
        Collections.sort(fileList, new Comparator<String>() {
            @Override
            public int compare(String f1, String f2) {
                //路径按照时间戳进行升序排序
                return Long.valueOf(f1) < Long.valueOf(f2) ? -1 : 1;
            }
        });
        return fileList;
    }

    public List<SDKRunLogRequestBody.LogsEntity> readRunLogs() {
        File logFile = getOldestLogFile(runLogDir);
        if (logFile == null) {
            return null;
        }
        return LogFileStore.readLogs(logFile);
    }

    /**
     * On a pool thread, writes the pending run and detection lists to file and drops runLogCurrent
     * so the next appendRunLog starts new lists. If no run log was ever recorded, nothing is
     * written, even when detection records are pending.
     */
    public void flushPendingRunLogs() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (runLogCurrent != null) {
                    flushRunLogToFile();
                    flushDetectLogToFile();
                    runLogCurrent = null;
                }
            }
        });
    }

    /**
     * Sends the oldest scan file. On success it deletes the file and calls itself, so stored files
     * go out one per request until none are left.
     */
    private void uploadScanResults() {
        UserRequestBody body = createUserRequestBody();
        List<UserRequestBody.LogsEntity> detectCache = readScanLogs();
        if (detectCache == null) {
            Logger.debug("requestScanResultUpload detect log null...");
            this.scanBusy = false;
            return;
        }
        Logger.debug("requestScanResultUpload detect logs size:" + detectCache.size());
        body.setLogs(detectCache);
        Call<ResponseModel> call = RetrofitClient.getInstance().getApiService().uploadScanLog(body);
        Logger.debug("lid-logs start request...");
        scanUploading = true;
        call.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.info("requestScanResultUpload lid-logs/user-logs-version failed:" + t.getMessage());
                scanBusy = false;
                // A retry resends the same oldest file immediately, with the counter shared with
                // the cached run-log path.
                if (retryCount <= 10) {
                    retryCount++;
                    uploadScanResults();
                } else {
                    EventMessage msg = new EventMessage();
                    // The event carries the enum constant's ordinal as its status code.
                    msg.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                    EventBus.getDefault().post(msg);
                }
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel body = response.body();
                if (body != null) {
                    Logger.debug("requestScanResultUpload scan result success message:" + body.toString());
                    onScanUploaded();
                } else {
                    Logger.debug("requestScanResultUpload scan result success body null... ");
                    // A null body ends the chain and keeps the file for the next
                    // requestScanUpload.
                    scanBusy = false;
                }
            }

            private void onScanUploaded() {
                //将数据清除
                File oldestScanLog = getOldestLogFile(scanLogDir);
                scanUploading = !FileUtil.deleteFile(oldestScanLog);
                Logger.info("requestScanResultUpload clearRecordDetectResult:" + scanUploading);
                scanBusy = false;
                // The next call reads whichever file is now the oldest, which is the same file
                // again if the delete failed.
                uploadScanResults();
            }
        });
    }

    /**
     * 上传本地缓存的运行日志文件
     *
     * @param context 上下文
     */
    private synchronized void uploadCachedRunLogs(Context context) {
        // synchronized on the instance, the same lock as recordDetect and flushDetectLogToFile, so
        // it waits while either of them runs.
        List<SDKRunLogRequestBody.LogsEntity> logDirCache = getInstance().readRunLogs();
        // A missing or empty oldest file ends the chain and releases runLogBusy.
        if (logDirCache == null || logDirCache.isEmpty()) {
            Logger.info("logDirCache is null or empty....");
            runLogBusy = false;
            return;
        }
        Logger.debug("logDirCache:" + logDirCache.size());
        SDKRunLogRequestBody body = buildRunLogRequest(context, logDirCache);

        //单独处理端，如果上传完成之后，就继续上传
        RetrofitClient.getInstance().getApiService().uploadDetectLog(body).enqueue(new Callback<ResponseModel>() {

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                Logger.debug("requestUpload upload SDK Run log failed:" + t.toString());
                runLogBusy = false;
                if (retryCount <= 10) {
                    retryCount++;
                    // A retry goes through scheduleCachedUpload, which takes runLogBusy again and
                    // re-reads the oldest file on a pool thread.
                    scheduleCachedUpload(context);
                } else {
                    EventMessage msg = new EventMessage();
                    msg.statusCode = SdkException.StatusCode.SERVER_ANOMALY.ordinal();
                    EventBus.getDefault().post(msg);
                }
            }

            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                ResponseModel body = response.body();
                Logger.debug("requestUpload onResponse:" + response.toString());
                if (body != null) {
                    Logger.debug("upload SDK Run log success..." + body.toString());
                }
                if (response.isSuccessful()) {
                    onRunLogsUploaded();
                } else {
                    // An error status releases the flag without a retry, and the file stays on
                    // disk.
                    runLogBusy = false;
                }
            }

            // On a successful reply the oldest file is deleted and the next upload is scheduled, so
            // files drain oldest first, one per request. An error status keeps the file.
            private void onRunLogsUploaded() {
                Logger.debug("requestUpload deleteSDKRunLogCache...");
                clearRunLogCache();
                runLogBusy = false;
                scheduleCachedUpload(context);
            }
        });
    }

    /**
     * Deletes only the oldest runlog file, the one uploadCachedRunLogs reads, and returns
     * FileUtil.deleteFile's result.
     */
    public boolean clearRunLogCache() {
        Logger.debug("clearLogCacheFiles~");
        File oldestRunLog = getOldestLogFile(runLogDir);
        return FileUtil.deleteFile(oldestRunLog);
    }

    /**
     * Builds the header for scan uploads in the same way as buildRunLogRequest, but appId is set
     * from the device model string and no log level or nonce is added.
     */
    private UserRequestBody createUserRequestBody() {
        UserRequestBody body = new UserRequestBody();
        Context context = QuicmoManager.getContext();
        body.setDeviceUuid(DeviceIdHelper.getDeviceUuid(context));
        String imei = DeviceInfo3.getImei(context);
        // DeviceInfo3 must return non-null strings; an empty value leaves the field unset.
        if (!imei.isEmpty()) {
            body.setDeviceImei(imei);
        }
        String imsi = DeviceInfo3.getImsi(context);
        if (!imsi.isEmpty()) {
            body.setDeviceImsi(imsi);
        }
        body.setLidVersion(QuicmoManager.getProperty("VERSION"));
        body.setDeviceModel(DeviceInfo3.getModel());
        body.setOsVersion(DeviceInfo3.getOsVersion() + "");
        body.setPlatform("android");
        body.setLidKey(CameraSettings.getInstance().getAppKey());
        body.setLidSingnature(CameraSettings.getInstance().getSignature());
        body.setAppId(DeviceInfo3.getModel() + "");
        return body;
    }
}
