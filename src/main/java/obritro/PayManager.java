/*
 * Asks the cashier server for a merchant's SdkConfig and keeps the answer per merchant. The
 * server's address is the system property dypay.cashier.url; without it every request fails.
 */
package obritro;

import android.app.Activity;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only successful answers are stored. Failures reach callers only as a null config.
 */
public class PayManager {
    public static final String SERVER_URL_PROPERTY = "dypay.cashier.url";
    /**
     * One shared instance, so its config map lasts as long as the process.
     */
    public static final PayManager instance = new PayManager();

    /**
     * A concurrent map, because the request thread writes entries while other threads may read
     * them through findConfig.
     */
    private final Map<String, SdkConfig> configs = new ConcurrentHashMap<>();

    public interface Callback {
        /**
         * @param config the merchant's config, or null when the request failed
         */
        void onResult(SdkConfig config);
    }

    /**
     * Sends the request, keeps the answered config and calls back on the activity's main thread.
     * With sync false the request runs on a thread of its own.
     */
    public void requestPay(Activity activity, PayRequest request, boolean sync, Callback callback) {
        Runnable task = () -> {
            SdkConfig config = fetch(request);
            if (config != null) {
                // A failed request leaves any earlier config for the merchant in place, even
                // though the callback gets null.
                configs.put(key(request.partnerId, request.appId), config);
            }
            // runOnUiThread runs the callback at once when the task is already on the UI thread,
            // as with sync true called from it; otherwise it posts the callback.
            activity.runOnUiThread(() -> callback.onResult(config));
        };
        if (sync) {
            task.run();
        } else {
            // A new thread is started for each asynchronous request.
            new Thread(task, "dypay_pay_request").start();
        }
    }

    public SdkConfig findConfig(String partnerId, String appId) {
        return configs.get(key(partnerId, appId));
    }

    private static String key(String partnerId, String appId) {
        // The newline keeps the two ids apart, so partner "1" with app "23" and partner "12" with
        // app "3" give different keys. A null id becomes the text "null".
        return partnerId + "\n" + appId;
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        // A null value is sent as an empty field, not as the text "null".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static SdkConfig fetch(PayRequest request) {
        // The property is read on every request, so setting it takes effect on the next request
        // without any restart.
        String address = System.getProperty(SERVER_URL_PROPERTY);
        if (TextUtils.isEmpty(address)) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            // For example, partner 1000001, app 800001, order pp-1 and an empty scene give
            // partnerid=1000001&appid=800001&prepayid=pp-1&scene=.
            String body = "partnerid=" + encode(request.partnerId) + "&appid=" + encode(request.appId)
                    + "&prepayid=" + encode(request.prepayId) + "&scene=" + encode(request.scene);
            connection = (HttpURLConnection) new URL(address).openConnection();
            // These bound connecting and each wait for data to 10 seconds.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, even another 2xx, counts as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
            }
            JSONObject json = new JSONObject(answer.toString("UTF-8"));
            JSONObject data = json.optJSONObject("data");
            // Success needs code 0 and an object under data. A missing code reads as -1 and fails.
            if (json.optInt("code", -1) != 0 || data == null) {
                return null;
            }
            return SdkConfig.fromJson(data);
        } catch (Exception e) {
            return null;
        } finally {
            // disconnect runs on every path, including the early returns after the connection
            // opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
