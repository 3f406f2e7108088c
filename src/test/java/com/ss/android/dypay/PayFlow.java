/*
 * Test helpers: the host app's part of a payment, and a reset of the SDK's shared state between
 * tests (Robolectric keeps static state across the tests of one sandbox).
 */
package com.ss.android.dypay;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.amap.android.plugin.obritro.ObriTroApplication;
import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.autonavi.wing.BundleServiceManagerWrapper;
import com.ss.android.dypay.activity.DyPayEntranceActivity;
import com.ss.android.dypay.base.EventLogger;
import com.ss.android.dypay.core.PayCallbackHolder;
import com.ss.android.dypay.standin.PaymentAppStandIn;
import com.ss.android.dypay.utils.AnimationConfig;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import obritro.DeviceIdProvider;
import obritro.PayCleanup;
import obritro.PayManager;

public final class PayFlow {
    private PayFlow() {
    }

    /**
     * The payment app stand-in set to paid: only tests do this.
     */
    public static PaymentAppStandIn paidApp() {
        return new PaymentAppStandIn() {
            {
                paid = true;
            }
        };
    }

    public static void reset() {
        PayCallbackHolder.setAppId(null);
        PayCallbackHolder.setCallback(null);
        PayCallbackHolder.setEventCallback(null);
        AnimationConfig.setResourceMap(null);
        DyPayEntranceActivity.loginOptType = 0;
        EventLogger.setPendingEvents(null);
        PayCleanup.cleanup();
        DeviceIdProvider.did = null;
        DeviceIdProvider.openUdid = null;
        DeviceIdProvider.clientUdid = null;
        DeviceIdProvider.storedClientUdid = null;
        DeviceIdProvider.aid = null;
        DeviceIdProvider.ids = null;
        System.clearProperty(PayManager.SERVER_URL_PROPERTY);
    }

    /**
     * The plug-in started as the host starts it, and the service the host gets.
     */
    public static IDouyinPayService start() {
        ObriTroApplication application = new ObriTroApplication();
        application.onCreateBefore();
        application.onCreate();
        return BundleServiceManagerWrapper.getInstance().getBundleService(IDouyinPayService.class);
    }

    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Starts the entrance activity the host was asked to start, as the system would.
     */
    public static DyPayEntranceActivity entrance(Activity host) {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull("the entrance activity was not started", started);
        DyPayEntranceActivity entrance = Robolectric.buildActivity(DyPayEntranceActivity.class, started).setup().get();
        idle();
        return entrance;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for answers from other threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits for the activity's latest start to carry the request code, and gives it.
     */
    public static ShadowActivity.IntentForResult awaitStart(Activity activity, int requestCode) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null
                && shadowOf(activity).peekNextStartedActivityForResult().requestCode == requestCode);
        return shadowOf(activity).peekNextStartedActivityForResult();
    }

    /**
     * Keeps what the host callback received.
     */
    public static class Answer implements IDouyinPayService.IObriTroCallback {
        public String code;
        public String json;

        @Override
        public void onResult(String code, String json) {
            this.code = code;
            this.json = json;
        }
    }
}
