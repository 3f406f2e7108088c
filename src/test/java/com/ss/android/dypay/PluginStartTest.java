/*
 * Checks that starting the plug-in as the host does registers an ObriTroServiceImpl in the bundle
 * service registry, and how an app id set on that service merges into a payment. The pay tests
 * read the payInfo extra of the intent the host was asked to start, without building the entrance
 * activity.
 */
package com.ss.android.dypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.amap.plugin.obritro.ObriTroServiceImpl;
import com.autonavi.wing.BundleServiceManagerWrapper;
import com.ss.android.dypay.activity.DyPayEntranceActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {
    @Before
    public void setUp() {
        PayFlow.reset();
    }

    @Test
    public void startRegistersTheServiceTheHostCalls() {
        // PayFlow.start runs the application's two create steps and then looks the service up in
        // the registry.
        IDouyinPayService service = PayFlow.start();

        assertTrue(service instanceof ObriTroServiceImpl);
        assertEquals("1.0.9.2", service.getSdkVersion());
        // Identity, not equality: the host and the registry hold the same instance.
        assertTrue(service == BundleServiceManagerWrapper.getInstance().getBundleService(IDouyinPayService.class));
    }

    @Test
    public void appIdSetByTheHostFillsAPaymentWithoutOne() throws Exception {
        IDouyinPayService service = PayFlow.start();
        Activity host = PayFlow.host();

        service.setAppId("800001");
        // The payment has no appid, so the entrance intent's payInfo takes 800001 from setAppId
        // and keeps its own prepayid.
        service.pay(host, "{\"partnerid\":\"1000001\",\"prepayid\":\"pp-1\"}", new PayFlow.Answer());

        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DyPayEntranceActivity.class.getName(), started.getComponent().getClassName());
        JSONObject payInfo = new JSONObject(started.getStringExtra("payInfo"));
        assertEquals("800001", payInfo.getString("appid"));
        assertEquals("pp-1", payInfo.getString("prepayid"));
    }

    @Test
    public void appIdInThePaymentWins() throws Exception {
        IDouyinPayService service = PayFlow.start();
        Activity host = PayFlow.host();

        service.setAppId("800001");
        // An appid inside the payment, here 800002, is kept over the one set on the service.
        service.pay(host, "{\"appid\":\"800002\",\"partnerid\":\"1000002\"}", new PayFlow.Answer());

        JSONObject payInfo = new JSONObject(shadowOf(host).getNextStartedActivity().getStringExtra("payInfo"));
        assertEquals("800002", payInfo.getString("appid"));
    }
}
