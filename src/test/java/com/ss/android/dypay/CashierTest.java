/*
 * Robolectric tests that run a payment through the service against a cashier server started for
 * each test, whose address goes into the dypay.cashier.url property that PayManager reads. Each
 * test installs the payment app or leaves it out, calls pay with a JSON order, then checks the
 * entrance activity's started intents, the server's recorded requests and the answer handed back.
 * Between them they show what the merchant's answered config changes: whether a cancel is offered
 * again, whether a popup page opens, the relaunch extras, the loading dialog and back handling.
 */
package com.ss.android.dypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.ss.android.dypay.activity.DyPayEntranceActivity;
import com.ss.android.dypay.activity.DyPayH5Activity;
import com.ss.android.dypay.standin.CashierServerStandIn;
import com.ss.android.dypay.standin.PaymentAppStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

import obritro.PayManager;

@RunWith(RobolectricTestRunner.class)
public class CashierTest {
    /**
     * Two merchant orders. The assertions below show the server answering 800001 with a cancel
     * popup and 800002 without one.
     */
    private static final String WITH_POPUP = "{\"appid\":\"800001\",\"partnerid\":\"1000001\",\"prepayid\":\"pp-1\"}";
    private static final String WITHOUT_POPUP = "{\"appid\":\"800002\",\"partnerid\":\"1000002\",\"prepayid\":\"pp-2\"}";

    private CashierServerStandIn server;
    private IDouyinPayService service;
    private Activity host;
    /**
     * The tests read a null code as meaning no answer has arrived yet.
     */
    private final PayFlow.Answer answer = new PayFlow.Answer();

    @Before
    public void setUp() throws Exception {
        // The property is set before any pay call, and PayManager reads it again on each request.
        PayFlow.reset();
        server = CashierServerStandIn.start();
        System.setProperty(PayManager.SERVER_URL_PROPERTY, server.url());
        service = PayFlow.start();
        host = PayFlow.host();
    }

    @After
    public void tearDown() {
        // The property stays set until the next setUp overwrites it.
        server.close();
    }

    private Map<String, String> lastRequest() throws InterruptedException {
        // The request may arrive after pay returns, so wait for at least one before taking the
        // newest.
        PayFlow.waitFor(() -> !server.requests().isEmpty());
        return server.requests().get(server.requests().size() - 1);
    }

    @Test
    public void cancelAsksToContinueThenOpensThePopupPage() throws Exception {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);
        service.pay(host, WITH_POPUP, answer);
        DyPayEntranceActivity entrance = PayFlow.entrance(host);

        // After the first cancel, the next request carries scene try_continue_pay with the same
        // merchant and order.
        app.answer(entrance, PaymentAppStandIn.CANCEL);
        Map<String, String> request = lastRequest();
        assertEquals("try_continue_pay", request.get("scene"));
        assertEquals("1000001", request.get("partnerid"));
        assertEquals("pp-1", request.get("prepayid"));
        // awaitStart's second argument is matched against the request code, as the 3000 check
        // below confirms; 2000 is the relaunch of the payment app.
        PayFlow.awaitStart(entrance, 2000);
        app.answer(entrance, PaymentAppStandIn.CANCEL);

        ShadowActivity.IntentForResult popup = PayFlow.awaitStart(entrance, 3000);
        assertEquals(3000, popup.requestCode);
        assertEquals(DyPayH5Activity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals("https://cashier.invalid/cancel-popup", popup.intent.getStringExtra("url"));
        assertEquals("try_continue_pay", popup.intent.getStringExtra("scene"));
        assertEquals("pp-1", new JSONObject(popup.intent.getStringExtra("payInfo")).getString("prepayid"));
        // The popup leaves the payment open, so no answer has reached the caller yet.
        assertNull(answer.code);
    }

    @Test
    public void secondCancelWithoutPopupEndsAsCancelled() throws Exception {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);
        service.pay(host, WITHOUT_POPUP, answer);
        DyPayEntranceActivity entrance = PayFlow.entrance(host);

        app.answer(entrance, PaymentAppStandIn.CANCEL);
        PayFlow.awaitStart(entrance, 2000);
        app.answer(entrance, PaymentAppStandIn.CANCEL);

        // Without a popup, the second cancel ends the flow with code "1", the cancel message and a
        // finishing entrance.
        assertEquals("1", answer.code);
        assertEquals("Payment cancelled", new JSONObject(answer.json).getJSONObject("result").getString("errorMsg"));
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void withoutAnAppTheMerchantConfigDecides() throws Exception {
        service.pay(host, WITH_POPUP, answer);
        DyPayEntranceActivity withPopup = PayFlow.entrance(host);
        ShadowActivity.IntentForResult popup = PayFlow.awaitStart(withPopup, 3000);
        assertEquals(3000, popup.requestCode);
        // Without the app there is no cancel, so the request goes out with PayRequest's default
        // empty scene.
        assertEquals("", lastRequest().get("scene"));

        service.pay(host, WITHOUT_POPUP, answer);
        PayFlow.entrance(host);
        PayFlow.waitFor(() -> answer.code != null);
        assertEquals("1", answer.code);
        assertEquals("The payment app is not installed",
                new JSONObject(answer.json).getJSONObject("result").getString("errorMsg"));

        PayFlow.Answer unknown = new PayFlow.Answer();
        // The order has no prepayid and its merchant is unknown, yet the flow still answers with
        // code "1".
        service.pay(host, "{\"appid\":\"1\",\"partnerid\":\"2\"}", unknown);
        PayFlow.entrance(host);
        PayFlow.waitFor(() -> unknown.code != null);
        assertEquals("1", unknown.code);
    }

    @Test
    public void answeredConfigChangesTheFlow() throws Exception {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);
        service.pay(host, WITHOUT_POPUP, answer);
        DyPayEntranceActivity entrance = PayFlow.entrance(host);
        app.answer(entrance, PaymentAppStandIn.CANCEL);

        Intent relaunch = PayFlow.awaitStart(entrance, 2000).intent;
        // The relaunch intent carries the answered login mode and biz tag.
        assertEquals("1", relaunch.getStringExtra("support_login_opt"));
        assertEquals("without_popup", relaunch.getStringExtra("cj_biz_tag"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Paying", ((TextView) loading.findViewById(R.id.dy_brand_loading_message)).getText().toString());
        assertEquals("Please wait", ((TextView) loading.findViewById(R.id.dy_brand_loading_sub_message)).getText().toString());
        // Moving the main looper on by six seconds passes the loading time-out, so the dialog
        // closes by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(loading.isShowing());

        // With back pressing blocked by the answered flags, back does not finish the entrance.
        entrance.onBackPressed();
        assertFalse(entrance.isFinishing());
    }
}
