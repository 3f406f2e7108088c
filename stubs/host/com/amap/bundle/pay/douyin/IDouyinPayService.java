/*
 * Stand-in for the host app's payment service interface, which the plug-in implements and the
 * host calls.
 */
package com.amap.bundle.pay.douyin;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public interface IDouyinPayService {
    String getSdkVersion();

    void setAppId(String appId);

    boolean isDypayAppUsable(Activity activity, Context context);

    void pay(Activity activity, String param, IObriTroCallback dyPayCallback);

    void setAnimationResourceMap(Map<String, Integer> animationResourceMap);

    interface IObriTroCallback {
        void onResult(String code, String json);
    }
}
