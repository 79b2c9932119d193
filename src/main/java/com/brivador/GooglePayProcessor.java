/*
 * Drives in-app purchases through an IabHelper billing wrapper and reports each outcome to the
 * caller's Handler as MSG_PAY_RESULT. A caller takes the singleton from getInstance, calls
 * setupIab, then init with the order text, then pay, and forwards activity results to
 * handleActivityResult. Each finished or already-owned purchase goes into a queue keyed by its
 * developer payload, which is the order id. Purchases are consumed one at a time, and
 * consumeListener pulls the next one until the queue is empty. When a purchase comes back and when
 * it is consumed, its data is recorded in IabDataMgr and sent to a server by uploadDataAsync over
 * a socket, framed with a length prefix and an Adler32 checksum.
 */
package com.brivador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.android.inf.ref.google.GOOGLEEntry;
import com.android.inf.ref.google.IabDataMgr;
import com.brivador.entry.ui.WaitingDialog;
import com.brivador.inf.PayInf;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONObject;

public class GooglePayProcessor {
    /** The message that carries a pay result to the Handler given to init. */
    public static final int MSG_PAY_RESULT = 703;

    /**
     * Current Activity, used for dialogs, strings, toasts and launching the purchase flow; init
     * and setupIab each overwrite it.
     */
    public Activity activity;
    /**
     * Caller's handler that receives MSG_PAY_RESULT; while it is null, notifyResultDetail only
     * closes the dialog and returns.
     */
    public Handler handler;

    /**
     * These four are filled by parseConfig from the semicolon-separated payPoint, with defaults
     * for missing fields.
     */
    public String orderNo;
    public String payType;
    public String channelCode;
    public String retryFlag;

    /**
     * Created by setupIab and set to null by disposeHelper; the listeners check for null so
     * callbacks after disposal stop early.
     */
    public IabHelper iabHelper;
    public String orderData = "";
    private String userId = "";
    private String payPoint = "";
    public String price = "";
    public String extraInfo = "";
    /**
     * Parsed from orderData by parseOrderInfo, and set to null when parsing throws, which makes
     * pay report PARAM_ERROR. Its orderId becomes the developer payload that identifies the
     * purchase in the queue and in the uploaded records.
     */
    public OrderBean orderInfo = new OrderBean();
    private WaitingDialog waitingDialog;
    /**
     * setupIab sets this to 2 before setup starts and nothing here lowers it, so a second setupIab
     * call returns at once even if the first setup failed.
     */
    public int setupState = 0; // 大于0表示已开始初始化
    /**
     * Local order store created in setupIab; pay and both purchase listeners use it, so setupIab
     * must run before them.
     */
    public IabDataMgr dataMgr;

    /**
     * Runs after a successful setup through message 103 and enqueues every purchase the inventory
     * still holds, so purchases left unconsumed earlier get consumed now.
     */
    public IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Logger.trace();
            Logger.log("result=" + result);
            if (iabHelper == null) {
                dismissWaitingDialog();
                return;
            }
            if (result.isFailure()) {
                Logger.log("GgEntryEx", "Failed to query inventory: " + result);
                dismissWaitingDialog();
                return;
            }
            Logger.log("GgEntryEx", "Query inventory was successful.");
            List<IabPurchase> allPurchases = inventory.getAllPurchases();
            // 检查队列size
            int iPurchaseInQueue = queueSize();
            for (IabPurchase purchase : allPurchases) {
                enqueuePurchase(purchase);
            }
            int iPurchaseInQueueNew = queueSize();
            Logger.log("GgEntryEx", "iPurchaseInQueue/iPurchaseInQueueNew", iPurchaseInQueue + "", iPurchaseInQueueNew + "");
            // The chain starts only if the queue was empty before; a running chain reaches the new
            // entries itself. Example: 0 queued before and 2 after, so consumeNextPurchase starts
            // on the first.
            if (iPurchaseInQueue == 0 && iPurchaseInQueueNew > 0) {
                consumeNextPurchase();
            }
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * created this object. Message 100 shows a toast with the given text, and 103 starts the
     * inventory query. Both run on that thread whichever thread posts them.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:
                        String msgStr = (String) msg.obj;
                        Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
                        break;
                    case 103:
                        Logger.log("MSG_IAB_SETUP_FINISHED start to queryInventoryAsync");
                        if (iabHelper == null) return;
                        iabHelper.queryInventoryAsync(inventoryListener);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 从队列中取出并处理消耗
    ArrayList<IabPurchase> purchaseQueue = new ArrayList<>();
    /**
     * purchaseQueue holds purchases waiting to be consumed in arrival order, with at most one per
     * developer payload; queueLock is a separate list used only as the monitor the queue helpers
     * synchronize on.
     */
    ArrayList<IabPurchase> queueLock = new ArrayList<>();

    /**
     * These are copied from the purchase at the queue head when consumeNextPurchase starts on it;
     * currentOrderId is that purchase's payload, which the next consumeNextPurchase call removes
     * from the queue.
     */
    private String originalJson = "";
    private String signature = "";
    private String itemType = "";
    private String currentOrderId = "";

    /**
     * Called by IabHelper when the flow started in pay ends. Whenever purchase data comes back, it
     * is recorded and uploaded with status "1" before the result is checked, so even a failed
     * result that carries a purchase leaves a record.
     */
    IabHelper.PurchaseListener purchaseListener = new IabHelper.PurchaseListener() {
        @Override
        public void onIabPurchaseFinished(BillingResult result, IabPurchase purchase) {
            Logger.trace();
            try {
                Logger.log(result.toString());
                if (purchase != null) {
                    Logger.log("purchase.getOriginalJson()=" + purchase.getOriginalJson());
                    Logger.log("purchase.getSignature()=" + purchase.getSignature());
                    Logger.log("purchase.getItemType()=" + purchase.getItemType());
                    Logger.log("purchase.getDeveloperPayload()=" + purchase.getDeveloperPayload());
                    Logger.log("purchase.getSku()=" + purchase.getSku());

                    final String orderid = purchase.getDeveloperPayload();
                    final String sign = purchase.getSignature();
                    final String org = purchase.getOriginalJson();
                    final String sku = purchase.getSku();

                    HashMap<String, String> hmData = new HashMap<>();
                    hmData.put("orderid", orderid);
                    hmData.put("sku", sku);
                    hmData.put("sign", sign);
                    hmData.put("org", org);
                    hmData.put("status", "1");

                    hmData.put("userid", userId);
                    hmData.put("price", price);
                    hmData.put("paypoint", payPoint);
                    dataMgr.recordOrder(hmData);
                    uploadDataAsync("purchase", hmData);
                }
                if (result.isFailure()) {
                    Logger.log("GgEntryEx", "Error purchasing", "iPurchaseInQueue=" + queueSize());
                    int iResponseCode = result.getResponseCode();
                    // Response code 7 is handled as an order that already exists. The test SKU is
                    // consumed directly; otherwise owned purchases are queried and queued for
                    // consumption. If the query fails or finds nothing, control falls through to
                    // the failure report below.
                    if (iResponseCode == 7) {
                        if (iabHelper == null) return;
                        Logger.log("Error purchasing start to queryInventoryAsync");
                        // 测试支付处理
                        if (orderInfo != null && "android.test.purchased".equals(orderInfo.sku)) {
                            int response = iabHelper.service.consumePurchase(3, activity.getPackageName(), "inapp:" + activity.getPackageName() + ":" + "android.test.purchased");
                            Logger.log("GgEntryEx", "response=" + response);
                            dataMgr.setConsumed(orderInfo.sku, true);
                            dismissWaitingDialog();
                            return;
                        }
                        sendToastMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_order_exists")));
                        try {
                            Logger.log("GgEntryEx", "start to queryPurchases");
                            Inventory inven = new Inventory();
                            int r = iabHelper.queryPurchases(inven, "inapp");
                            Logger.log("GgEntryEx", "start to queryPurchases r=" + r);
                            if (r == 0) {
                                List<IabPurchase> allPurchases = inven.getAllPurchases();
                                Logger.log("GgEntryEx", "start to queryPurchases allPurchases.size()=" + allPurchases.size());
                                if (allPurchases.size() > 0) {
                                    for (IabPurchase owned : allPurchases) {
                                        enqueuePurchase(owned);
                                    }
                                    // Clearing currentOrderId makes removePurchaseByOrderId return
                                    // early, so consumeNextPurchase removes nothing and starts
                                    // with the queue head.
                                    currentOrderId = "";
                                    consumeNextPurchase();
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    dismissWaitingDialog();
                    // Code 0 maps to "fail" in notifyResultDetail, which also closes the dialog.
                    notifyResult(0, "googlepay20180402", result.toString());
                    return;
                }
                // The size is read before enqueueing so the check below can tell whether a consume
                // chain was idle. If it was, this purchase starts the chain; otherwise the running
                // chain will reach it, and only the dialog is closed here.
                int iPurchaseInQueue = queueSize();
                Logger.log("GgEntryEx", "Success! iPurchaseInQueue=" + iPurchaseInQueue);
                if (purchase != null) {
                    enqueuePurchase(purchase);
                }
                // 如果是第一个,就立即开始处理消耗
                if (iPurchaseInQueue == 0 && queueSize() > 0) {
                    consumeNextPurchase();
                } else {
                    dismissWaitingDialog();
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                sendToastMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_order_handle_fail")));
                dismissWaitingDialog();
            }
        }
    };

    //Processes an ITEM_TYPE_INAPP purchase.
    IabHelper.ConsumeListener consumeListener = new IabHelper.ConsumeListener() {
        // Called after each consumeAsync started by consumeNextPurchase. A failed consume reports
        // "OnConsume|||" plus the result, so notifyResult puts "OnConsume" in rsltDesc and the
        // result text in rsltCode. The chain then stops with that purchase still at the queue
        // head.
        @Override
        public void onConsumeFinished(IabPurchase purchase, BillingResult result) {
            Logger.log("GgEntryEx", "Consumption finished. Purchase: " + purchase + ", result: " + result);
            if (!result.isSuccess()) {
                Logger.log("GgEntryEx", "Error while consuming: " + result);
                notifyResult(0, "googlepay20180402", "OnConsume|||" + result.toString());
                if (orderData != null) {
                    sendToastMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_order_handle_fail")));
                }
                return;
            }
            Logger.log("GgEntryEx", "Consumption successful. Provisioning.");
            final String sign = purchase.getSignature();
            final String org = purchase.getOriginalJson();
            final String sku = purchase.getSku();
            final String orderid = purchase.getDeveloperPayload();

            HashMap<String, String> hmData = new HashMap<>();
            hmData.put("orderid", orderid);
            hmData.put("sku", sku);
            hmData.put("sign", sign);
            hmData.put("org", org);
            // Status "2" marks a consumed purchase, against "1" written when the purchase flow
            // returned; both records carry the same orderid taken from the developer payload.
            hmData.put("status", "2");

            hmData.put("userid", userId);
            hmData.put("price", price);
            hmData.put("paypoint", payPoint);
            dataMgr.recordOrder(hmData);
            uploadDataAsync("consume", hmData);

            CommonUtil.putPref(activity, "ggp_org", CommonUtil.encode(org));
            dataMgr.saveSuccess(hmData);
            sendToastMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_order_handle_ok")));

            // 检查是否一下个支付
            if (queueSize() > 0) {
                consumeNextPurchase();
            } else {
                if (waitingDialog != null && waitingDialog.isShowing()) {
                    dismissWaitingDialog();
                }
            }
            Logger.log("GgEntryEx", "End consumption flow.");
        }
    };

    private GooglePayProcessor(Activity activity) {
        this.activity = activity;
    }

    public static GooglePayProcessor instance;

    /**
     * Creates the shared instance on first use; later calls return it and ignore their activity
     * argument, leaving init and setupIab to update the activity.
     */
    public static GooglePayProcessor getInstance(Activity activity) {
        if (instance == null) {
            instance = new GooglePayProcessor(activity);
        }
        return instance;
    }

    /**
     * Accepts an exit request without acting on it and returns 0; the callback is never invoked.
     */
    public int requestExit(Activity activity, GOOGLEEntry.ExitCallback exitCallback) {
        Logger.trace();
        return 0;
    }

    /**
     * Stores the caller's data for one payment and parses orderData into orderInfo. price is
     * assigned before parseOrderInfo runs because that method falls back to it. Returns this so
     * pay can be chained.
     */
    public GooglePayProcessor init(Handler handler, Activity activity, String orderData, String userId, String payPoint, String price, String extraInfo) {
        this.handler = handler;
        this.activity = activity;
        this.orderData = orderData;
        this.userId = userId;
        this.payPoint = payPoint;
        this.price = price;
        this.extraInfo = extraInfo;
        parseOrderInfo();
        return this;
    }

    /**
     * Takes the text before the first "|||" as the description and the text after it as the code,
     * leaving the code empty without a separator. Example: "OnConsume|||X" gives rsltDesc
     * "OnConsume" and rsltCode "X". "abc|||" splits to one element, so split[1] throws and the
     * catch keeps rsltDesc "abc" with an empty code.
     */
    public void notifyResult(int code, String version, String msg) {
        String rsltCode = "", rsltDesc = "";
        try {
            if (msg == null || msg.indexOf("|||") == -1) {
                rsltDesc = msg;
            } else {
                String[] split = msg.split("\\|\\|\\|");
                rsltDesc = split[0];
                rsltCode = split[1];
            }
        } catch (Exception e) {
        }
        notifyResultDetail(code, version, msg, rsltCode, rsltDesc);
    }

    /**
     * Closes the dialog, then, if a handler is set, reports to CommonUtil and sends MSG_PAY_RESULT
     * with a map of result fields. Code 1 maps to success, 2 to cancel, 3 to waiting, and anything
     * else to fail. Code 3 is reported but sends no message.
     */
    public void notifyResultDetail(int code, String version, String msg, String rsltCode, String rsltDesc) {
        Logger.trace();
        dismissWaitingDialog();
        if (handler == null) {
            Logger.log("====cb not in progress");
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        String result = code == 1 ? "success" : code == 2 ? "cancel" : code == 3 ? "waiting" : "fail";
        data.put("result", result);
        data.put("real_fee_value", price);
        data.put("real_fee_type", "googlepay20180402");
        data.put("sdkver", "googlepay20180402");
        data.put("rsltCode", rsltCode);
        data.put("rsltDesc", rsltDesc);

        // The report gets msg with the order id after "|||", or an empty id when orderInfo is
        // null.
        CommonUtil.reportResult(code, userId, payPoint, price, version, msg + "|||" + (orderInfo == null ? "" : orderInfo.orderId), extraInfo, "googlepay20180402");
        if (code == 3) {
            return;
        }//等待中
        handler.sendMessage(Message.obtain(handler, MSG_PAY_RESULT, data));
    }

    /**
     * Posts through messageHandler so the Toast is made on that handler's thread, whatever thread
     * calls this.
     */
    private void sendToastMessage(String msg) {
        messageHandler.sendMessage(messageHandler.obtainMessage(100, msg));
    }

    /**
     * Activity results reach the billing flow only through this method. Request code 6689 is
     * handled as a Google sign-in result and passed to LoginManager2, and 6688, the code pay gives
     * launchPurchaseFlow, goes to IabHelper. Every other code is ignored.
     */
    public void handleActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        Logger.trace();
        try {
            Logger.log("requestCode=" + requestCode, "resultCode=" + resultCode, data != null ? data.toString() : "");
            if (requestCode == 6689) {
                // The Task returned from this call is always completed, no need to attach a listener.
                try {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    GoogleSignInAccount result = task.getResult(ApiException.class);
                    LoginManager2.getInstance(act).onSignedIn(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (e instanceof ApiException) {
                        Logger.log("GoogleSignInAccount ERROR, code=" + ((ApiException) e).getStatusCode());
                    }
                    sendToastMessage("ERROR CODE:" + e.getMessage());
                    LoginManager2.getInstance(act).sendLoginFail();
                }
                return;
            } else if (requestCode != 6688) {
                Logger.log("onActivityResult requestCode not support");
                return;
            }
            if (iabHelper == null) {
                Logger.log("onActivityResult mHelper NULL return");
                return;
            }
            // These two extras are read only for logging; IabHelper receives the whole Intent.
            String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : "";
            String dataSignature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : "";
            Logger.log("purchaseData=" + purchaseData);
            Logger.log("dataSignature=" + dataSignature);
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handlePermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    public void handleNewIntent(Activity activity, Intent intent) {

    }

    /**
     * Sends one record to the server on a new thread and returns at once. It makes up to 5
     * attempts, using port "9097" on odd tries and "9098" on even ones. After a failed or rejected
     * attempt it sleeps 5000*retry ms, so the waits are 5, 10, 15, 20 and 25 seconds. A reply
     * shorter than 8 bytes moves to the next attempt without sleeping.
     */
    public void uploadDataAsync(String tag, HashMap<String, String> data) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int retry = 0;
                while (retry < 5) {
                    retry++;//重试5次
                    Socket soc = null;
                    try {
                        Logger.log(tag, data.toString());
                        String host = CommonUtil.getHost("");
                        String port = "9097";
                        if (retry % 2 != 1) {
                            host = CommonUtil.getHost("");
                            port = "9098";
                        }
                        Logger.log(host, port);
                        InetAddress serverAddr = InetAddress.getByName(host);
                        soc = new Socket(serverAddr, CommonUtil.getPort(port));
                        DataOutputStream out = new DataOutputStream(soc.getOutputStream());
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        JSONObject params = new JSONObject();
                        for (Map.Entry<String, String> ent : data.entrySet()) {
                            params.put(ent.getKey(), ent.getValue());
                        }

                        params.put("tag", tag);
                        params.put("cpid", "ggp");
                        params.put("cmn", buildCommonParams());

                        // A frame is one identity byte 0x03, then a 2-byte little-endian length
                        // counting the payload plus the 4 checksum bytes, then the UTF-8 JSON
                        // payload, then its Adler32 little-endian. Example: a 100-byte payload
                        // gets length 104, written as 0x68 0x00, in a 107-byte frame.
                        byte[] byteInfo = params.toString().getBytes("utf-8");
                        byte[] abLenByte = toShortBytes(byteInfo.length + 4);
                        // 码表校验
                        Adler32 adler32 = new Adler32();
                        adler32.update(byteInfo);
                        // Adler32 returns its 32-bit value in a long; casting to int keeps the
                        // same four bytes for intToBytes.
                        int value = (int) adler32.getValue();
                        byte[] intToBytes = intToBytes(value);

                        byte sysId = 0x03;
                        bos.write(new byte[]{sysId});// 头身份
                        bos.write(abLenByte);// 长度
                        bos.write(byteInfo);// 数据
                        bos.write(intToBytes);// 校验和
                        out.write(bos.toByteArray());
                        out.flush();
                        byte[] response = readSocketResponse(soc.getInputStream());

                        // With the length at offsets 1 and 2, byte 3 is the first byte after the
                        // three-byte header; only 0x01 there counts as accepted and ends the
                        // retries.
                        if (response != null && response.length >= 8) {
                            int cmd = response[3];
                            if (cmd == 0x01) {
                                // 上传成功
                                Logger.log("=====response ok");
                                return;
                            } else {
                                Logger.log("=====response err,rspRslt=" + cmd);
                            }
                        } else {
                            // 数据不合法
                            Logger.log("=====response error", host, port);
                            continue;
                        }
                    } catch (Exception e) {
                        Logger.log("=====uploadSockData error=====", tag, e.getMessage());
                    } finally {
                        try {
                            if (soc != null) soc.close();
                        } catch (Exception e) {
                        }
                    }
                    CommonUtil.sleep(5000 * retry);
                }
            }
        }).start();
    }

    /**
     * Writes the low 16 bits of n, least significant byte first, and drops higher bits. Example:
     * 260 gives 0x04, 0x01.
     */
    public static byte[] toShortBytes(int n) {
        byte[] b = new byte[2];
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        return b;
    }

    /**
     * Writes value least significant byte first. Example: 0x01020304 gives 0x04, 0x03, 0x02, 0x01.
     */
    public static byte[] intToBytes(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) (value >> 8 * i & 0xff);
        }
        return b;
    }

    /**
     * Inverse of toShortBytes: reads two bytes at start as an unsigned little-endian value in
     * 0..65535, so 0x68 0x00 gives 104. It throws when fewer than two bytes remain after start.
     */
    public static int readShort(byte[] a, int start) {
        byte[] b = new byte[2];
        System.arraycopy(a, start, b, 0, 2);
        return (b[1] & 0xff) << 8 | (b[0] & 0xff);// |表示安位或
    }

    /**
     * Reads until the collected bytes equal the length field plus the 3 header bytes, or until
     * read reports end of stream. The length is taken from offsets 1 and 2 once at least 3 bytes
     * have arrived. It returns whatever was collected, which may be short if the peer closed
     * early.
     */
    public byte[] readSocketResponse(InputStream in) throws IOException {
        Logger.trace();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataInputStream _in = new DataInputStream(in);
        bos.reset();
        byte[] buffer = new byte[4096];
        int bufferSize = 0;
        int count = 0;
        int protLen = 0;
        while (true) {
            // 循环读取
            count = _in.read(buffer);
            if (count <= 0) {
                break;
            }
            Logger.log("bytes=" + count);
            bos.write(buffer, 0, count);
            bufferSize += count;
            if (protLen == 0) {
                if (bufferSize >= 3) {
                    byte[] byteArray = bos.toByteArray();
                    protLen = readShort(byteArray,1);
                    Logger.log("protLen=" + protLen);
                }
            }
            if (protLen > 0) {
                if (protLen + 3 == bos.size()) {
                    // 读完跳出
                    break;
                }
            }
        }
        Logger.log("inputStreamToByte bytes=" + bufferSize);
        return bos.toByteArray();
    }

    /**
     * Fills orderInfo from orderData using CommonUtil.extractValue with each key="" prefix and a
     * quote-ampersand end marker. An empty price falls back to the price given to init. A null
     * orderData leaves orderInfo unchanged, and an exception sets it to null.
     */
    public void parseOrderInfo() {
        if (orderData != null) {
            try {
                orderInfo = new OrderBean();
                orderInfo.price = CommonUtil.extractValue(orderData, "price=\"", "\"&");
                orderInfo.orderId = CommonUtil.extractValue(orderData, "orderid=\"", "\"&");
                orderInfo.description = CommonUtil.extractValue(orderData, "desc=\"", "\"&");
                orderInfo.sku = CommonUtil.extractValue(orderData, "sku=\"", "\"&");
                if (CommonUtil.isEmpty(orderInfo.price)) {
                    orderInfo.price = price;
                }
            } catch (Exception e) {
                Logger.log("GgEntryEx", e);
                orderInfo = null;
            }
        }
    }

    /**
     * The guard value is set before setup starts, so a repeat call returns at once. On success the
     * inventory query is posted as message 103 to messageHandler rather than run inside the
     * callback, so it runs on that handler's thread.
     */
    public void setupIab(Activity activity) {
        Logger.trace();
        this.activity = activity;
        if (setupState >= 1) return;
        setupState = 2;
        dataMgr = new IabDataMgr(activity);
        dataMgr.init();

        iabHelper = new IabHelper(activity, "");
        iabHelper.setLogListener(Logger.listener);
        Logger.log("mHelper.startSetup");
        iabHelper.startSetup(new IabHelper.SetupListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                Logger.trace();
                Logger.log(result.toString(), "result.isSuccess()=" + result.isSuccess());
                if (!result.isSuccess()) {
                    return;
                }
                // The helper may have been disposed between the start of setup and this callback.
                if (iabHelper == null) return;
                messageHandler.sendMessage(messageHandler.obtainMessage(103));
            }
        });
    }

    /**
     * Java's split drops trailing empty strings, so ";;;" yields no fields and orderNo becomes a
     * random number below 0x1ffffff. An empty payPoint yields one empty field and so an empty
     * orderNo. A null payPoint throws, and the catch leaves all four fields unchanged.
     */
    public void parseConfig() {
        try {
            String[] variables = payPoint.split(";");
            orderNo = variables.length > 0 ? variables[0] : String.valueOf((int) (Math.random() * 0x1ffffff));
            payType = variables.length > 1 ? variables[1] : "1";
            channelCode = variables.length > 2 ? variables[2] : "501";
            retryFlag = variables.length > 3 ? variables[3] : "0";
        } catch (Exception e) {
        }
    }

    /**
     * Finishes the activity, calls PayInf.exit, then ends the process; an exception in the first
     * two steps skips the rest.
     */
    public void exitApp(Activity activity) {
        try {
            activity.finish();
            PayInf.exit();
            System.exit(0);
        } catch (Exception e) {
        }
    }


    /**
     * Each call builds a new dialog and replaces the reference, so dismissWaitingDialog reaches
     * only the latest one. The dialog is not cancelable, so it stays until code dismisses it.
     */
    public void showWaitingDialog() {
        waitingDialog = new WaitingDialog(activity);
        waitingDialog.setIndeterminate(true);
        waitingDialog.setMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_pop_waiting")));
        waitingDialog.setCancelable(false);
        waitingDialog.show();
    }

    public void dismissWaitingDialog() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }

    /**
     * Returns the queue head without removing it, or null when the queue is empty. Entries leave
     * the queue only through removePurchaseByOrderId or when enqueuePurchase replaces one with the
     * same payload.
     */
    private IabPurchase peekPurchase() {
        Logger.trace();
        IabPurchase purchase = null;
        try {
            synchronized (queueLock) {
                if (purchaseQueue.size() > 0) {
                    purchase = purchaseQueue.get(0);
                }
            }
        } catch (Exception e) {
        }
        return purchase;
    }

    private int queueSize() {
        Logger.trace();
        int size = 0;
        try {
            synchronized (queueLock) {
                size = purchaseQueue.size();
            }
        } catch (Exception e) {
        }
        return size;
    }

    /**
     * Removes every queued purchase whose payload equals orderId; an empty id removes nothing.
     */
    private void removePurchaseByOrderId(String orderId) {
        Logger.trace();
        try {
            if (CommonUtil.isEmpty(orderId)) return;
            synchronized (queueLock) {
                for (Iterator<IabPurchase> it = purchaseQueue.iterator(); it.hasNext(); ) {
                    IabPurchase p = it.next();
                    if (orderId != null && orderId.equals(p.getDeveloperPayload())) {
                        Logger.log("remove exdata", orderId);
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Drops any queued purchase with the same developer payload, then appends, so a purchase
     * reported twice is consumed once and moves to the tail. Example: a queue of A, B plus a new A
     * becomes B, A.
     */
    private void enqueuePurchase(IabPurchase purchase) {
        Logger.trace();
        try {
            synchronized (queueLock) {
                for (Iterator<IabPurchase> it = purchaseQueue.iterator(); it.hasNext(); ) {
                    IabPurchase p = it.next();
                    if (p.getDeveloperPayload().equals(purchase.getDeveloperPayload())) {
                        it.remove();
                    }
                }
                purchaseQueue.add(purchase);
            }
        } catch (Exception e) {
        }
    }

    /**
     * First drops the finished purchase by currentOrderId, then starts consumeAsync on the new
     * head and records it as current; consumeListener calls back here, forming the chain. With an
     * empty queue it closes the dialog. If iabHelper is null, the head becomes current but no
     * consume starts.
     */
    private void consumeNextPurchase() {
        Logger.trace();
        try {
            removePurchaseByOrderId(currentOrderId);
            currentOrderId = "";
            IabPurchase purchase = peekPurchase();
            if (purchase != null) {
                originalJson = purchase.getOriginalJson();
                signature = purchase.getSignature();
                itemType = purchase.getItemType();
                currentOrderId = purchase.getDeveloperPayload();
                Logger.log("procNextPurchase", itemType, signature, originalJson, currentOrderId);
                if (iabHelper != null) {
                    Logger.log("start mHelper.consumeAsync mOriginalJson=" + originalJson);
                    iabHelper.consumeAsync(purchase, consumeListener);
                }
            } else {
                Logger.log("procNextPurchase no item");
                // 如果没有item即关闭waitingDialog
                if (waitingDialog != null && waitingDialog.isShowing()) dismissWaitingDialog();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds key=value& pairs for every common parameter, with values URL-encoded as UTF-8 and a
     * trailing "&". Any failure returns "".
     */
    public String buildCommonParams() {
        Logger.trace();
        try {
            Map<String, String> commonInfo = CommonInfo.getInstance(activity).params;
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> entry : commonInfo.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(CommonUtil.nullToEmpty(entry.getValue()), "utf-8"));
                sb.append("&");
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Releases the helper and nulls it so the listeners and handleActivityResult stop early.
     * setupState is not reset, so a later setupIab call on this instance returns without creating
     * a helper.
     */
    public void disposeHelper(Activity act) {
        try {
            if (iabHelper != null) {
                iabHelper.dispose();
            }
            iabHelper = null;
        } catch (Exception e) {
        }
    }

    /**
     * Needs setupIab for dataMgr and iabHelper, and init for orderInfo; a missing helper throws
     * inside the try and is reported as EXEC_EXCEPTION. The dialog shown here stays until a
     * listener or notifyResult closes it. The order id is passed as the developer payload, which
     * later keys the queue and the records.
     */
    public void pay() {
        Logger.log("GgEntryEx", "pay");
        if (orderInfo == null) {
            notifyResult(0, "googlepay20180402", "PARAM_ERROR");
            return;
        }
        Logger.log("GgEntryEx", orderInfo.toString());
        try {
            parseConfig();
            dataMgr.beginPay();
            dataMgr.prepare();
            showWaitingDialog();
            iabHelper.prepareLaunch();

            iabHelper.launchPurchaseFlow(activity, orderInfo.sku, 6688, purchaseListener, orderInfo.orderId);
        } catch (Exception e) {
            Logger.log(e);
            final String reason = e.getMessage();
            notifyResult(0, "googlepay20180402", "EXEC_EXCEPTION," + reason);
            sendToastMessage(activity.getString(ResourceUtils.getStringId(activity, "sdk_order_exception")) + reason);
        }
    }

    /**
     * initLogger and setDebugLevel have empty bodies, so calling them has no effect.
     */
    public static void initLogger() {

    }

    public static void setDebugLevel(int debugLevel) {

    }

    /**
     * Loads the module under the same tag used in reports; initSdkSafely swallows any exception
     * from it, and initSdkWithCustomPay also calls PayInf.setCustomPay(1) after loading.
     */
    public static void initSdk(Application application) {
        ModuleLoader.load("googlepay20180402");
    }

    public static void initSdkSafely(Application application) {
        try {
            initSdk(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initSdkWithCustomPay(Application application) {
        initSdk(application);
        PayInf.setCustomPay(1);
    }

    /**
     * The application hooks here and the activity hooks below either have empty bodies or only log
     * a trace, and none of them touches payment state.
     */
    public static void onAppTerminate(Application application) {

    }

    public static void onAppAttach(Application application, Context context) {

    }

    public static void onAppConfigChanged(Application application, Configuration newConfig) {

    }

    public void onStartHook(Activity activity) {
    }

    public void onRestartHook(Activity activity) {
    }

    public void onSaveHook(Activity activity) {
    }

    public void onFocusHook(Activity activity) {
        Logger.trace();
    }

    public void onPauseHook(Activity activity) {
    }

    public void onDestroyHook(Activity activity) {
        Logger.trace();
    }

    public void onStopHook(Activity activity) {
    }


}
