/*
 * The start: does the host app's part and no more. It creates ObriTroApplication, calls
 * onCreateBefore() and onCreate(), gets IDouyinPayService from BundleServiceManagerWrapper, and
 * calls getSdkVersion(), setAppId(id), isDypayAppUsable(activity, context) and
 * pay(activity, json, callback), printing each answer. The payment app and cashier server
 * stand-ins of stubs/ are in place; the payment app answers the launch with -Danswer (default
 * "0", which the unpaid stand-in answers "2").
 *
 *   mvn -q test -Dtest=PluginExample -Dappid=800001 -Dpayinfo='{"partnerid":"1000001","prepayid":"pp-1"}'
 */
package com.amap.plugin.obritro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amap.android.plugin.obritro.ObriTroApplication;
import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.autonavi.wing.BundleServiceManagerWrapper;
import com.ss.android.dypay.activity.DyPayEntranceActivity;
import com.ss.android.dypay.standin.CashierServerStandIn;
import com.ss.android.dypay.standin.PaymentAppStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obritro.PayManager;

@RunWith(RobolectricTestRunner.class)
public class PluginExample {
    @Test
    public void run() throws Exception {
        String appId = System.getProperty("appid", "800001");
        String payInfo = System.getProperty("payinfo", "{\"partnerid\":\"1000001\",\"prepayid\":\"pp-1\"}");
        try (CashierServerStandIn server = CashierServerStandIn.start()) {
            System.setProperty(PayManager.SERVER_URL_PROPERTY, server.url());
            PaymentAppStandIn paymentApp = new PaymentAppStandIn();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            paymentApp.install(host);

            ObriTroApplication application = new ObriTroApplication();
            application.onCreateBefore();
            application.onCreate();
            IDouyinPayService service = BundleServiceManagerWrapper.getInstance().getBundleService(IDouyinPayService.class);

            System.out.println("getSdkVersion: " + service.getSdkVersion());
            service.setAppId(appId);
            System.out.println("setAppId: " + appId);
            System.out.println("isDypayAppUsable: " + service.isDypayAppUsable(host, host));
            service.pay(host, payInfo, (code, json) -> System.out.println("pay: code " + code + " " + json));

            Intent started = shadowOf(host).getNextStartedActivity();
            if (started != null) {
                DyPayEntranceActivity entrance = Robolectric.buildActivity(DyPayEntranceActivity.class, started).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                paymentApp.answer(entrance, System.getProperty("answer", "0"));
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }
}
