/*
 * Implements the Douyin payment service by passing each call to the shared ObriTroProxy
 * instance. The animation resource map is the exception and goes straight to the DyPay SDK
 * companion. The class is marked as implementing IDouyinPayService and kept through code
 * shrinking.
 */
package com.amap.plugin.obritro;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.ss.android.dypay.api.DyPay;

import obritro.ImplementsService;

import java.util.Map;

@Keep
@ImplementsService({IDouyinPayService.class})
public class ObriTroServiceImpl implements IDouyinPayService {


    @Override
    public String getSdkVersion() {
        return ObriTroProxy.getInstance().getSdkVersion();
    }

    @Override
    public void setAppId(String appId) {
        ObriTroProxy.getInstance().setAppId(appId);
    }

    @Override
    public boolean isDypayAppUsable(Activity activity, Context context) {
        return ObriTroProxy.getInstance().isDypayAppUsable(activity, context);
    }

    @Override
    public void pay(Activity activity, String param, IObriTroCallback dyPayCallback) {
        ObriTroProxy.getInstance().pay(activity, param, dyPayCallback);
    }

    @Override
    public void setAnimationResourceMap(Map<String, Integer> animationResourceMap) {
        // The map is handed to the SDK as given, with no copy or null check here.
        DyPay.Companion.setAnimationResourceMap(animationResourceMap);
    }
}
