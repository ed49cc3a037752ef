/*
 * Collects device and app details once, queues telemetry items on a private Looper thread, groups
 * them per purpose into ReportHandler objects, and sends each group as encoded JSON over HTTP
 * POST, saving it to a private file when sending fails or there is no network. init must run
 * first: it fills the shared static parameters, starts the thread, and blocks until the thread's
 * Handler exists. Until then reportState drops everything. Items queued through reportState are
 * merged into the handler for their purpose, and a single delayed report-all message then flushes
 * every handler. At startup, files saved by earlier runs are read back, deleted and sent again.
 */
package com.dradaza.library.datareport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报接口类
 */

public class CpsDataReport extends Thread {
    /**
     * Device and app values shared by every ReportHandler; each new handler copies them into its
     * paramMap when it is built, so later changes to these fields do not reach handlers that
     * already exist.
     */
    private static String ram = "";
    private static String mccmmc = "";
    private static String cpu = "";
    private static String imei = "";
    private static String extraParam = "";

    /**
     * 用于发送上报消息的Looper handler
     */
    private static Handler handler;

    /**
     * 离线日志文件名前缀，为空时使用sdk名称
     **/
    private static String customPrefix = "";

    /**
     * 应用的上下文
     */
    private static Context appContext;

    /**
     * sdk名称，用于上报参数和打印等
     **/
    private static String sdkName = "mbt";

    /**
     * Bundle keys used to carry the purpose, and the parameter name and value, inside messages
     * posted to the report thread.
     */
    private static String purposeKey = "purpose";

    private static String paramNameKey = "MsgParamName";

    private static String paramValueKey = "MsgParamValue";

    /**
     * 上报延迟时间（秒）
     */
    private static int reportDelaySeconds = 10;

    /**
     * 全局参数
     */
    private static String guid = "";

    /**
     * Copied into every new ReportHandler under fixed parameter names such as License, ProName and
     * Cha; a field that holds no value is sent as an empty string.
     */
    private static String license = "";
    private static String proName = "";
    private static String channel = "";
    private static String hostPacket = "";
    private static String version = "";
    private static String country = "";
    private static String language = "";
    private static String osVersion = "";
    private static String osSdkVersion = "";
    private static String deviceExtra = "";
    private static String brand = "";
    private static String model = "";
    private static String screen = "";


    /**
     * 创建handler时的回调
     */
    private ReportCallback callback = null;

    /**
     * 单例
     */
    private static CpsDataReport instance = new CpsDataReport();

    /**
     * 线程池 -- 用于后台发送上报数据
     */
    private static Executor executor = Executors.newFixedThreadPool(10);

    /**
     * 是否需要数据上报
     */
    public static AtomicBoolean enabled = new AtomicBoolean(true);

    /**
     * 随机数生成器
     */
    public static Random random = new Random(System.currentTimeMillis());

    /**
     * 类加载时间
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * 保存所有管理不同类别item以及参数的handler
     */
    private HashMap<String, ReportHandler> handlerMap = new HashMap<String, ReportHandler>();

    /**
     * Set by the static block when the storage path holds a file named 00000000; getReportUrl then
     * sends to the alternate host instead of reportUrl.
     */
    private static boolean debugServer = false;

    /**
     * Set by the static block when a file named 55555555 exists in the storage path; logDebug
     * prints only when this is true.
     */
    private static boolean logEnabled = false;

    /** The report server's address; runs and tests point it at a local stand-in. */
    public static String reportUrl = "http://sync.report.example/cgi-bin-py/ad_sdk.cgi";

    static {
        // Runs once at class load; only the presence of the two files matters, never their
        // content.
        String storePath = DeviceInfoUtils.getStoragePath();
        String strLogFile = storePath + File.separator + "55555555";
        String strServerFile = storePath + File.separator + "00000000";

        File fileLog = new File(strLogFile);
        File fileServer = new File(strServerFile);
        if (fileLog.exists()) {
            logEnabled = true;
        }
        if (fileServer.exists()) {
            debugServer = true;
        }
    }

    /**
     * Private so that the static instance is the only object; it is also the Thread that owns the
     * report Looper.
     */
    private CpsDataReport() {
    }

    public static CpsDataReport getInstance() {
        return instance;
    }

    /**
     * All debug output of the report path goes through here, so it stays silent unless the log
     * flag file existed at class load.
     */
    private static void logDebug(String tag, String logInfo) {
        if (logEnabled) {
            Log.d(tag, logInfo);
        }
    }
    /**
     * Used both to name saved report files and to filter them on reload, so changing customPrefix
     * or sdkName hides files saved under the old prefix.
     */
    private static String getLogPrefix() {
        if (!TextUtils.isEmpty(customPrefix)) {
            return customPrefix;
        }

        return getDefaultSdkName();
    }

    private static String getDefaultSdkName() {
        return sdkName;
    }

    /**
     * 是否激活数据上报
     *
     * @return
     */
    private static boolean isEnabled() {
        return enabled.get();
    }

    /**
     * Body of the report thread: it prepares a Looper, creates the static Handler bound to that
     * Looper, wakes the thread waiting in init, and then loops forever processing report messages.
     */
    @Override
    public void run() {
        Looper.prepare();

        // A Handler built without a Looper argument binds to this thread's Looper, prepared above,
        // so every processMessage call runs on this single thread and handlerMap is never touched
        // concurrently.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                processMessage(msg);
            }
        };

        // init holds this monitor from start() until wait() inside waitForThreadStart releases it,
        // so this block can only run after the waiter is parked, and the notify cannot be lost.
        synchronized (CpsDataReport.this) {
            CpsDataReport.this.notifyAll();
        }

        Looper.loop();
    }

    /**
     * Runs on the report thread; message codes other than the three in Msg are ignored.
     */
    private void processMessage(Message msg) {
        switch (msg.what) {
            case Msg.MSG_PID_ADD_PARAM:
                handleAddParam(msg);
                break;
            case Msg.MSG_PID_ADD_ITEM:
                handleAddItem(msg);
                break;
            case Msg.MSG_PID_REPORT_ALL:
                handleReportAll(msg);
                break;
        }
    }

    /**
     * Adds a name/value parameter to the handler for the message's purpose, creating that handler
     * if needed.
     */
    private void handleAddParam(Message msg) {
        if (msg != null) {
            String purpose = msg.getData().getString(purposeKey);
            String paramName = msg.getData().getString(paramNameKey);
            String paramValue = msg.getData().getString(paramValueKey);
            getHandler(purpose).addParam(paramName, paramValue);
        }
    }

    /**
     * Flushes every purpose's handler in turn; report() does nothing for a handler with no items,
     * so empty handlers cost nothing.
     */
    private void handleReportAll(Message msg) {
        if (msg != null) {
            Iterator<Map.Entry<String, ReportHandler>> it = handlerMap.entrySet().iterator();

            logDebug("CpsDataReport", "handlerList size = " + handlerMap.size());
            while (it.hasNext()) {
                Map.Entry<String, ReportHandler> pairs = it.next();
                pairs.getValue().report();
            }
        }
    }

    /**
     * The item travels in msg.obj and its purpose in the Bundle; after merging it, a flush is
     * scheduled unless one is already pending.
     */
    private void handleAddItem(Message msg) {
        if (msg != null) {
            ReportHandler reportHandler = getHandler(msg.getData().getString(purposeKey));
            reportHandler.addItem((ReportItem) msg.obj);
            scheduleReportIfIdle();
        }
    }

    /**
     * 由于event log触发上报
     **/
    private void scheduleReportIfIdle() {
        // Skips the call when a report-all message is already queued, so the first item starts the
        // delay and later items join the same batch.
        if (handler != null) {
            if (!handler.hasMessages(Msg.MSG_PID_REPORT_ALL)) {
                scheduleReport();
            }
        }
    }

    /**
     * Keeps at most one pending report-all message; for example, with reportDelaySeconds at 10 the
     * flush runs 10 * 1000 = 10000 ms after the first unflushed item.
     */
    public static void scheduleReport() {
        if (handler != null) {
            if (!handler.hasMessages(Msg.MSG_PID_REPORT_ALL)) {
                handler.sendMessageDelayed(handler.obtainMessage(Msg.MSG_PID_REPORT_ALL), reportDelaySeconds * 1000);
            }
        }
    }

    /**
     * 上报状态类event log
     *
     * @param id      : key值
     * @param value   : value值
     * @param purpose : 用于数据中心分pps使用
     */
    public static CpsDataReport reportState(int id, String value, String purpose) {
        // Drops the item when reporting is disabled, when init has not yet created the handler, or
        // when the value is null or empty; it returns the singleton in every case so calls can be
        // chained.
        if (isEnabled() && handler != null && !TextUtils.isEmpty(value)) {
            ReportItem item = new ReportItem(id, value, ReportItem.ReportTypeState);
            sendMessage(handler.obtainMessage(Msg.MSG_PID_ADD_ITEM, item), purpose);
        }
        return CpsDataReport.instance;
    }

    /**
     * 发送单个数据上报消息
     *
     * @param msg     Message对象，包含上报的数据
     * @param purpose 用于区分pps，如果为空，则默认上报为空的pps
     */
    private static void sendMessage(Message msg, String purpose) {
        // A fresh Bundle carries only the purpose; the item itself is already attached as msg.obj
        // by obtainMessage.
        Bundle data = new Bundle();
        data.putString(purposeKey, purpose);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * 获取ReportHandler
     *
     * @param purpose ：用于区分pps
     * @return ReportHandler对象
     */
    private ReportHandler getHandler(String purpose) {
        // An empty or null purpose falls back to the default purpose, so all such items share one
        // handler; handlers are created lazily and kept for the life of the thread.
        if (TextUtils.isEmpty(purpose)) {
            purpose = ReportHandler.DEFAULT_VALUE;
        }

        ReportHandler reportHandler = null;
        if (handlerMap.containsKey(purpose)) {
            reportHandler = handlerMap.get(purpose);
        } else {
            if (handlerMap.containsKey(purpose)) {
                reportHandler = handlerMap.get(purpose);
            } else {
                reportHandler = createHandler(purpose);
                handlerMap.put(purpose, reportHandler);
            }
        }
        return reportHandler;
    }

    /**
     * 初始化方法
     *
     * @param context Application对象
     * @param guid    应用程序唯一标识符
     */
    public synchronized void init(Context context, String guid, ReportCallback callback, String sdkName) {
        // Only the first call with a non-null context does any work, because appContext is set
        // here and checked on entry; later calls just log and return.
        Log.d("CpsDataReport", "enter init");
        if (appContext == null && context != null) {
            Log.d("CpsDataReport", "==do init==");
            appContext = context.getApplicationContext();
            // Replaces the default SDK name used for the log prefix and the SDKName parameter; a
            // null name is stored as is.
            this.sdkName = sdkName;
            this.callback = callback;
            // Device values must be filled before any ReportHandler is built, because each handler
            // copies them in its constructor.
            initInfo(guid);
            // Starts the report thread; the next call blocks until run() has created the Handler,
            // so reportUu can post to it.
            start();
            waitForThreadStart();
            // The uu item is sent right away by addStateItem, and only then is resending of saved
            // reports scheduled on the executor.
            reportUu();
            reportOfflineData(context);
        }

    }

    /**
     * 等待线程启动
     */
    private synchronized void waitForThreadStart() {
        // Called while already holding this monitor through init, so wait() releases it and lets
        // run() enter its synchronized block and notify.
        try {
            this.wait();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("devtrace", "waitThreadStart : " + System.currentTimeMillis());
    }

    /**
     * 初始化全局参数
     *
     * @param guid 应用程序唯一标识符
     */
    private void initInfo(String guid) {

        //guid
        if (TextUtils.isEmpty(this.guid)) {
            // Each value is filled only if it is still empty, so a value already set keeps
            // priority over what is detected here.
            this.guid = guid;
        }

        //hostPacket
        if (TextUtils.isEmpty(hostPacket)) {
            hostPacket = appContext.getPackageName();
        }


        try {
            appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //version
        if (TextUtils.isEmpty(version)) {
            try {
                PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                // The version parameter is the numeric versionCode as a string; when the package
                // cannot be found, the fixed text unknown is sent instead.
                version = packageInfo.versionCode + "";
            } catch (PackageManager.NameNotFoundException e) {
                version = "unknown";
                e.printStackTrace();
            }
        }

        //country
        if (TextUtils.isEmpty(country)) {
            country = DeviceInfoUtils.getCountry(appContext);
        }

        //language
        if (TextUtils.isEmpty(language)) {
            language = DeviceInfoUtils.getLanguage(appContext);
        }

        //osVersion
        if (TextUtils.isEmpty(osVersion)) {
            osVersion = Build.VERSION.RELEASE;
        }

        //getSdkVersion
        if (TextUtils.isEmpty(osSdkVersion)) {
            osSdkVersion = Build.VERSION.SDK;
        }

        //brand
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }

        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }

        if (TextUtils.isEmpty(screen)) {
            screen = DeviceInfoUtils.getScreenInfo(appContext);
        }

        if (TextUtils.isEmpty(ram)) {
            ram = DeviceInfoUtils.getRamInfo(appContext);
        }

        if (TextUtils.isEmpty(mccmmc)) {
            mccmmc = DeviceInfoUtils.getMccmmc(appContext);
        }

        if (TextUtils.isEmpty(cpu)) {
            cpu = DeviceInfoUtils.getCpuInfo();
        }

        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfoUtils.getImei(appContext);
        }
    }

    /**
     * uu上报
     */
    private void reportUu() {

        // Queues the state item with the uu id under an empty purpose, which getHandler maps to
        // the default handler; addStateItem then sends it at once to the uu address.
        final CpsDataReport instance = CpsDataReport.getInstance();
        instance.reportState(ReportHandler.MBJ_ID_UU, "uu", "");
        instance.scheduleReport();
    }

    /**
     * 获取上报地址
     *
     * @param buu true - uu 上报地址 ，false -- 普通上报地址
     * @return 上报地址
     */
    private static String getReportUrl(boolean buu) {
        // Picks the base address, using the alternate host when debugServer is set, and appends a
        // query that differs only in ty: uu for install-type reports and act for ordinary ones.
        String strUrl = reportUrl;

        if (debugServer) {
            strUrl = "http://dev.report.example:8888/cgi-bin-py/ad_sdk.cgi";
        }

        if (buu) {
            strUrl += "?ty=uu&enc=2&bt=1";
        } else {
            strUrl += "?ty=act&enc=2&bt=1";
        }

        return strUrl;
    }

    /**
     * 上报离线数据
     *
     * @param context
     */
    private static void reportOfflineData(final Context context) {
        // The work runs on the executor so that init returns at once; any failure to submit the
        // task is only printed.
        logDebug("CpsDataReport", "enter report offline data");
        try {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Waits 15 seconds before reading saved files, and skips them entirely
                        // when there is no network, so they stay on disk for a later start.
                        Thread.sleep(15 * 1000);
                        if (DeviceInfoUtils.isNetworkAvailable(context)) {
                            // Each restored handler still holds its own params, items, purpose and
                            // uu flag from when it was saved, so report() resends it as it was; a
                            // send that fails again is saved to a new file.
                            ReportHandler[] handlers = ReportHandler.deSerializeParam(context);
                            logDebug("CpsDataReport", "offline report count = " + handlers.length);
                            if (handlers != null && handlers.length > 0) {
                                for (ReportHandler reportHandler : handlers) {
                                    reportHandler.report();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback gets the new handler first so it can add its own parameters; SDKName is added
     * only when a callback was given to init.
     */
    private ReportHandler createHandler(String purpose) {
        ReportHandler reportHandler = new ReportHandler(purpose);
        if (callback != null) {
            callback.onHandlerCreated(reportHandler, purpose);
            reportHandler.addParam("SDKName", sdkName);
        }

        return reportHandler;
    }

    /**
     * 保存上报数据的类
     */
    public static class ReportItem implements Serializable {

        /**
         * item id
         **/
        private int nID;

        /**
         * 通过repeat类型item上报传入时，多次累加的value值
         */
        private String strValue = null;

        /**
         * type (1.count, 2.state, 3.repeat)
         **/
        private int nType;
        /**
         * 数字类 累计的值
         */
        final static int ReportTypeCount = 1;

        /**
         * 状态、日志类 ，只保留最新上报的
         */
        final static int ReportTypeState = 2;

        /**
         * 重复上报的，每次都要记录
         */
        final static int ReportTypeRepeat = 3;

        /**
         * Joins repeated values in strValue; the escaped form is the regex used to split them back
         * apart for JSON.
         */
        private final static String REPEAT_SEP = "^";
        private final static String REG_REPEAT_SEP = "\\^";

        /**
         * nType must be one of the three ReportType constants; ReportHandler.addItem ignores any
         * other value.
         */
        ReportItem(int nID, String value, int nType) {
            this.nID = nID;
            this.strValue = value;
            this.nType = nType;
        }

        /**
         * Produces {"t": type, "v": value}; for repeat items the value becomes an array, for
         * example "a^b" gives ["a","b"], so a value that itself contains ^ is split too. On a JSON
         * error the object may be only partly filled.
         */
        public JSONObject toJsonObject() {
            JSONObject obj = null;
            try {
                obj = new JSONObject();
                obj.put("t", nType);
                if (nType == ReportTypeRepeat) {
                    String[] splitValueArray = strValue.split(REG_REPEAT_SEP);
                    JSONArray jArray = new JSONArray();
                    for (int i = 0; i < splitValueArray.length; i++) {
                        jArray.put(i, splitValueArray[i]);
                    }
                    obj.put("v", jArray);
                } else {
                    obj.put("v", strValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        /**
         * Appends with the separator; for example, stored "3" plus data "7" becomes "3^7".
         */
        public void addRepeatItemData(String data) {
            strValue = strValue + REPEAT_SEP + data;
        }

        /**
         * State items keep only the newest value.
         */
        public void addStateItemData(String uu) {
            strValue = uu;
        }
    }

    /**
     * 每个handler负责一个类别的上报item及共有参数
     */
    public static class ReportHandler implements Serializable {
        /**
         * 默认的pps值
         **/
        private static final String DEFAULT_VALUE = "generic";

        /**
         * uu id
         **/
        private static int MBJ_ID_UU = 10000;

        /**
         * 保存每个类别的上报共有参数
         **/
        private HashMap<String, String> paramMap = new HashMap<String, String>(20);

        /**
         * True only while addStateItem sends the uu item; it is serialized with the handler, so a
         * saved uu report goes back to the uu address when resent.
         */
        private boolean bUU = false;

        /**
         * 保存类别下的所有item
         **/
        private HashMap<String, ReportItem> rpItems = new HashMap<String, ReportItem>();

        /**
         * pps 标识是否相同的pps
         */
        private String mPurpose = DEFAULT_VALUE;

        /**
         * 构造函数
         *
         * @param purpose 用于区分不同pps
         */
        public ReportHandler(String purpose) {
            // Applies the purpose first, so a null or empty purpose keeps the default value; the
            // shared statics are then copied in their current state.
            super();
            setPurpose(purpose);
            //初始化全局参数
            paramMap.put("GUID", guid);
            // Parameters put later through addParam with the same name overwrite these values.
            paramMap.put("License", license);
            paramMap.put("ProName", proName);
            paramMap.put("Cha", channel);
            paramMap.put("HostPacket", hostPacket);
            paramMap.put("Ver", version);
            paramMap.put("Country", country);
            paramMap.put("Language", language);
            paramMap.put("OsVersion", osVersion);
            paramMap.put("OsSDKVersion", osSdkVersion);
            paramMap.put("Brand", brand);
            paramMap.put("Model", model);
            paramMap.put("Screen", screen);
            paramMap.put("Ram", ram);
            paramMap.put("Mccmmc", mccmmc);
            paramMap.put("Cpu", cpu);
            paramMap.put("strIMEI", imei);
        }

        /**
         * Formats the current time as year, month and day followed by hours, minutes and seconds.
         */
        private String getCurrentTime() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy MM dd HH:mm:ss");
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            return formatter.format(curDate);
        }

        /**
         * Builds names such as L-<prefix>-<millis>-<random>.log; the time and random parts keep
         * names from colliding, and deSerializeParam matches the L-<prefix> start and the log
         * ending.
         */
        private String getReportFileName() {
            long now = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder();
            return sb.append("L-")
                    .append(getLogPrefix())
                    .append("-").append(now)
                    .append("-")
                    .append(Math.abs(random.nextInt()))
                    .append(".log").toString();

        }

        /**
         * set pps
         *
         * @param purpose pps值相同的handler会被合并
         * @return
         */
        public ReportHandler setPurpose(String purpose) {
            // Null or empty values are ignored, so the handler keeps its earlier purpose.
            if (!TextUtils.isEmpty(purpose)) {
                mPurpose = purpose;
            }
            return this;
        }

        /**
         * 上报数据，之后清除上报内容
         *
         * @return
         */
        public ReportHandler report() {
            // Items are cleared after a send attempt whether or not it later succeeds; a failed
            // send keeps the data only through the serialized copy written to a file.
            if (rpItems.size() > 0) {

                reportImpl();

                rpItems.clear();
            }
            return this;
        }

        /**
         * Takes a serialized copy first, while items are still present, because report() clears
         * them right after this returns and the background post runs later.
         */
        private void reportImpl() {
            final ByteArrayOutputStream stream = serializeToOutputStream();
            // An empty string here means either a JSON error or a missing HostPacket parameter; in
            // that case nothing is sent or saved.
            final String strJson = getRawJsonStr();
            if (!TextUtils.isEmpty(strJson)) {
                logDebug("CpsDataReport", "will report : " + strJson);
                // The uu flag is read now, because addStateItem resets it right after report()
                // returns, while the post runs later on the executor.
                final boolean buu = bUU;
                final byte[] data = DeviceInfoUtils.encode(strJson);
                // Sending goes to the shared pool; when there is no network, the serialized copy
                // is written to a file for the next start.
                if (DeviceInfoUtils.isNetworkAvailable(appContext)) {
                    final ReportHandler pThis = this;
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pThis.postdata(stream, data, buu);
                        }
                    });
                } else {
                    try {
                        saveStreamData(stream);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logDebug("CpsDataReport", "saveStreamData failed");
                    }
                }
            } else {
                logDebug("CpsDataReport", "report failed, strJson is empty");
            }
        }

        /**
         * Runs on an executor thread; on every path that does not end in HTTP 200, the finally
         * block saves the serialized handler so it can be sent later.
         */
        private void postdata(ByteArrayOutputStream stream, byte[] data, boolean buu) {
            boolean success = false;
            DataOutputStream dos = null;
            try {

                if (data == null) {
                    logDebug("CpsDataReport", "reportImpl data is null");
                    return;
                }

                logDebug("CpsDataReport", "buu = " + buu);
                String strUrl = getReportUrl(buu);
                // The post-decrement gives three attempts, logging the tries left as 2, 1 and 0;
                // an attempt whose response is not 200 is retried, while an exception stops all
                // further tries.
                int tryTimes = 3;
                while (tryTimes-- > 0) {
                    logDebug("CpsDataReport", "send data tryTimes = " + tryTimes);
                    URL url = new URL(strUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("encoding", "UTF-8");
                    // Each attempt opens a new connection, writes the encoded bytes and reads the
                    // response code before closing, so the request is actually sent.
                    dos = new DataOutputStream(conn.getOutputStream());
                    if (dos != null) {
                        dos.write(data, 0, data.length);
                        dos.flush();

                        int responseCode = conn.getResponseCode();
                        dos.close();
                        dos = null;
                        conn.disconnect();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            logDebug("CpsDataReport", "post data success");
                            success = true;
                            break;
                        }
                    }
                }
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    // Runs after a return on null data as well, so a report that could not be
                    // encoded is also saved.
                    if (!success) {
                        saveStreamData(stream);
                        logDebug("CpsDataReport", "post data failed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logDebug("CpsDataReport", "finally exception");
                }
            }
        }

        /**
         * Writes the already serialized handler bytes to a new private file named by
         * getReportFileName; errors are only printed.
         */
        private void saveStreamData(ByteArrayOutputStream stream) {
            //stream 数据保存到文件
            if (stream != null) {
                try {
                    String logName = getReportFileName();
                    FileOutputStream fos = appContext.openFileOutput(logName, Context.MODE_PRIVATE);
                    if (fos != null) {
                        try {
                            stream.writeTo(fos);
                        } finally {
                            fos.close();
                        }
                    }
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Java-serializes the whole handler (params, items, purpose and uu flag) into memory; on
         * an IO error the returned buffer may be empty or partial.
         */
        private ByteArrayOutputStream serializeToOutputStream() {
            ByteArrayOutputStream bout = new ByteArrayOutputStream(8192);
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(bout);
                oos.writeObject(this);
                oos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bout;
        }

        /**
         * 添加统计类item
         *
         * @param id  : 列ID
         * @param num : 统计值
         */
        public void addCountItem(int id, int num) {
            // Count items are keyed by "T" plus the id and summed; for example, an existing "3"
            // plus num 2 stores "5".
            String items = "T" + id;
            if (rpItems.containsKey(items)) {
                ReportItem ri = rpItems.get(items);
                try {
                    // If the stored value is not a number, the new count is dropped and the old
                    // value kept.
                    int n = Integer.parseInt(ri.strValue) + num;
                    ri.strValue = n + "";
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    logDebug("CpsDataReport", "addCountItem exception");
                }
            } else
                rpItems.put("T" + id, new ReportItem(id, num + "", ReportItem.ReportTypeCount));
        }

        /**
         * 添加状态item
         *
         * @param id    : 列ID
         * @param value : 状态值
         */
        public void addStateItem(int id, String value) {
            // The uu item is sent by itself: pending items are flushed first under the ordinary
            // address, then the uu item alone is sent with the flag set, and the flag is cleared.
            if (id == MBJ_ID_UU) {
                //uu ID, 立即上报
                this.report();
                bUU = true;
                rpItems.put("T" + id, new ReportItem(id, value, ReportItem.ReportTypeState));
                this.report();
                bUU = false;
            } else {
                rpItems.put("T" + id, new ReportItem(id, value, ReportItem.ReportTypeState));
            }
        }

        /**
         * 添加重复item,repeat item会用^隔开添加到一起
         *
         * @param id    ： 列ID
         * @param value : 数据值
         */
        public void addRepeatItem(int id, String value) {
            // Repeat items with the same id are joined into one value with the separator instead
            // of being replaced.
            String items = "T" + id;
            if (rpItems.containsKey(items)) {
                ReportItem ri = rpItems.get(items);
                if (ri != null) {
                    ri.addRepeatItemData(value);
                }
                rpItems.put("T" + id, ri);
            } else {
                rpItems.put("T" + id, new ReportItem(id, value, ReportItem.ReportTypeRepeat));

            }
        }

        /**
         * 反序列化参数，文件读过之后就删除，读不出来的也删除
         *
         * @param context
         * @return
         */
        private static ReportHandler[] deSerializeParam(Context context) {
            // Locks on the class so that two concurrent reloads do not read and delete the same
            // files.
            synchronized (ReportHandler.class) {
                ReportHandler[] modelArray = new ReportHandler[0];

                File dir = new File(context.getFilesDir().getAbsolutePath());
                String[] logNames = dir.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        // Matches the names made by getReportFileName for the current prefix.
                        return name.startsWith("L-" + getLogPrefix()) && name.endsWith("log");
                    }
                });
                ArrayList<ReportHandler> handlerList = new ArrayList<ReportHandler>();
                ObjectInputStream oin = null;

                boolean needDelete = false;
                // If it is succeeded read file and convert to Business Objects
                for (String logName : logNames) {
                    FileInputStream fis = null;
                    oin = null;
                    try {
                        needDelete = false;
                        fis = context.openFileInput(logName);
                        // Set only after the file opened, so a file that could not be opened is
                        // kept, while an opened file is deleted whether or not its content could
                        // be read.
                        needDelete = true;
                        oin = new ObjectInputStream(fis);
                        Object obj = oin.readObject();
                        // Objects of any other type are dropped, and their file is still deleted.
                        if (obj instanceof ReportHandler) {
                            ReportHandler reportHandler = (ReportHandler) obj;
                            handlerList.add(reportHandler);
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (OptionalDataException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (StreamCorruptedException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            // Closing the object stream also closes the file stream under it; the
                            // file stream is closed on its own only when the object stream was
                            // never created.
                            if (oin != null) {
                                oin.close();
                            } else if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (needDelete) {
                            String fileFullPath = context.getFilesDir().getAbsolutePath() + File.separator + logName;
                            File file = new File(fileFullPath);
                            file.delete();
                        }
                    }
                }
                // Returns an empty array, never null, when no file yielded a handler.
                if (handlerList != null && handlerList.size() > 0) {
                    modelArray = new ReportHandler[handlerList.size()];
                    handlerList.toArray(modelArray);
                }
                return modelArray;
            }
        }

        /**
         * The Function is get JsonData
         *
         * @return data
         */
        private String getRawJsonStr() {
            // Builds one flat JSON object: every parameter, then rpt_pps with the purpose, then
            // each item under its "T"+id key.
            JSONObject jsonObj = null;
            String payload = "";
            try {
                jsonObj = new JSONObject();

                //License,ProName,Cha,Ver,Country,Language,OsVersion,Brand,Model, guid 参数上报

                if (!(paramMap.keySet().contains("HostPacket") && !TextUtils.isEmpty(paramMap.get("HostPacket")))) {
                    // Thrown into the generic catch below, so a missing or empty HostPacket makes
                    // the method return an empty string.
                    throw new Exception("HostPacket must be contained in report param list");
                }
                for (Map.Entry<String, String> es : paramMap.entrySet()) {
                    jsonObj.put(es.getKey(), es.getValue());
                }
                // mPurpose never becomes empty, since setPurpose ignores empty values and it
                // starts with the default, so rpt_pps is always present.
                if (!TextUtils.isEmpty(mPurpose)) {
                    jsonObj.put("rpt_pps", mPurpose);
                }

                for (Map.Entry<String, ReportItem> es : rpItems.entrySet()) {
                    ReportItem item = es.getValue();
                    String key = es.getKey();
                    JSONObject obj = item.toJsonObject();
                    jsonObj.put(key, obj);

                    logDebug("DPK_QA", key + " : " + obj.toString());
                }

                payload = jsonObj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                logDebug("CpsDataReport", e.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return payload;
        }

        /**
         * Overwrites any parameter with the same name, including the ones copied in the
         * constructor.
         */
        public ReportHandler addParam(String name, String value) {
            paramMap.put(name, value);
            return this;
        }

        public ReportHandler addParam(String name, int value) {
            paramMap.put(name, value + "");
            return this;
        }

        /**
         * Sends each item type to its merge rule; a count item's value must parse as an int, or
         * this throws on the report thread.
         */
        public void addItem(ReportItem item) {
            switch (item.nType) {
                case ReportItem.ReportTypeCount:
                    addCountItem(item.nID, Integer.parseInt(item.strValue));
                    break;
                case ReportItem.ReportTypeState:
                    addStateItem(item.nID, item.strValue);
                    break;
                case ReportItem.ReportTypeRepeat:
                    addRepeatItem(item.nID, item.strValue);
                    break;
            }
        }
    }

    /**
     * Message codes for the report thread's Handler; processMessage acts only on these three.
     */
    private final static class Msg {
        //处理添加参数
        public static final int MSG_PID_ADD_PARAM = 99;

        //处理添加数据
        public static final int MSG_PID_ADD_ITEM = 88;

        //report all
        public static final int MSG_PID_REPORT_ALL = 66;
    }
}
