/*
 * Stand-in for the outside payment app, which cannot run here. install puts its three packages on
 * the Robolectric device, each with the activity that answers its schemes (the main app also
 * answers the loading page scheme). answer takes the entrance activity's launch (request 2000),
 * tells the SDK that the app has opened and shown its page, and sends back the result Intent
 * (resultCode, errorMsg, extraParams). It answers unpaid: a request for "0" is answered "2",
 * unless paid has been set, which only test code does.
 */
package com.ss.android.dypay.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.PatternMatcher;
import android.os.ResultReceiver;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.LinkedHashMap;
import java.util.Map;

public class PaymentAppStandIn {
    public static final String MAIN = "com.ss.android.ugc.aweme";
    public static final String LITE = "com.ss.android.ugc.aweme.lite";
    public static final String HOTSOON = "com.ss.android.ugc.live";
    public static final String CANCEL = "cancel";
    private static final String ROOTER = "com.ss.android.ugc.aweme.cjpay.DyPayRooterActivity";
    private static final Map<String, String[]> SCHEMES = new LinkedHashMap<>();

    static {
        SCHEMES.put(MAIN, new String[]{"dypay://aweme", "ttcjpay://dypay/cashier", "ttcjpay://dypay/sign",
                "ttcjpay://dypay/loading"});
        SCHEMES.put(LITE, new String[]{"ttcjpay://dypay/awemelite"});
        SCHEMES.put(HOTSOON, new String[]{"dypay8663://dypay/cashier"});
    }

    protected boolean paid;

    /**
     * Installs the given packages, or all three when none is given.
     */
    public void install(Context context, String... packages) {
        ShadowPackageManager packageManager = shadowOf(context.getPackageManager());
        for (String packageName : packages.length == 0 ? SCHEMES.keySet().toArray(new String[0]) : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            info.applicationInfo.enabled = true;
            packageManager.installPackage(info);
            ComponentName rooter = new ComponentName(packageName, ROOTER);
            packageManager.addActivityIfNotPresent(rooter);
            for (String scheme : SCHEMES.get(packageName)) {
                Uri uri = Uri.parse(scheme);
                IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                filter.addDataScheme(uri.getScheme());
                filter.addDataAuthority(uri.getHost(), null);
                if (uri.getPath() != null && !uri.getPath().isEmpty()) {
                    filter.addDataPath(uri.getPath(), PatternMatcher.PATTERN_LITERAL);
                }
                packageManager.addIntentFilterForActivity(rooter, filter);
            }
        }
    }

    /**
     * Answers the entrance activity's pending launch with the requested result code, or with a
     * cancel for CANCEL, and gives back the launch Intent.
     */
    public Intent answer(Activity entrance, String requested) {
        ShadowActivity shadow = shadowOf(entrance);
        ShadowActivity.IntentForResult launch = shadow.getNextStartedActivityForResult();
        if (launch == null || launch.requestCode != 2000) {
            throw new IllegalStateException("the payment app was not launched");
        }
        Intent intent = launch.intent;
        ComponentName target = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(entrance.getPackageManager());
        String packageName = target != null ? target.getPackageName() : null;
        if (packageName == null || !SCHEMES.containsKey(packageName)) {
            throw new IllegalStateException("no payment app answers " + intent);
        }
        ResultReceiver opened = intent.getParcelableExtra("open_dy_callback");
        ResultReceiver hideLoading = intent.getParcelableExtra("hide_loading_callback");
        if (opened != null) {
            opened.send(0, null);
        }
        if (hideLoading != null) {
            hideLoading.send(0, null);
        }
        if (CANCEL.equals(requested)) {
            shadow.receiveResult(intent, Activity.RESULT_CANCELED, null);
            return intent;
        }
        String code = "0".equals(requested) && !paid ? "2" : requested;
        JSONObject payInfo;
        try {
            payInfo = new JSONObject(intent.getData().getQueryParameter("payInfo"));
        } catch (Exception e) {
            payInfo = new JSONObject();
        }
        JSONObject extra = new JSONObject();
        try {
            extra.put("prepayid", payInfo.optString("prepayid"));
            extra.put("app", packageName);
        } catch (Exception ignored) {
        }
        Intent result = new Intent();
        result.putExtra("resultCode", code);
        result.putExtra("errorMsg", "0".equals(code) ? "paid" : "2".equals(code) ? "not paid" : "code " + code);
        result.putExtra("extraParams", extra.toString());
        shadow.receiveResult(intent, Activity.RESULT_OK, result);
        return intent;
    }
}
