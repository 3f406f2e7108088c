/*
 * Drives a payment's cancel popup through Robolectric: openPopup pays from a host activity,
 * answers cancel twice from the payment app so the entrance activity starts the H5 activity for
 * result, and builds that activity from the captured intent. Tests then call the page's JavaScript
 * bridge object directly and read back either the page's activity result or the last script it
 * evaluated in its WebView. feedBack then hands the page's result to the entrance. The answer,
 * paymentApp, entrance and h5Intent fields tie these steps together, so openPopup must run before
 * feedBack. PayFlow.reset clears the SDK's static state before each test.
 */
package com.ss.android.dypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.ss.android.dypay.activity.DyPayEntranceActivity;
import com.ss.android.dypay.activity.DyPayH5Activity;
import com.ss.android.dypay.standin.CashierServerStandIn;
import com.ss.android.dypay.standin.PaymentAppStandIn;
import com.ss.android.dypay.webview.DyJsWebView;
import com.ss.android.dypay.webview.JsbBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import obritro.PayManager;

@RunWith(RobolectricTestRunner.class)
public class H5PageTest {
    /**
     * Records the code and JSON the host callback gets; code stays null until the payment ends,
     * which the tests use to tell an open payment from a finished one.
     */
    private final PayFlow.Answer answer = new PayFlow.Answer();
    /**
     * Set to paid; this one instance installs the app and gives every answer in a test.
     */
    private final PaymentAppStandIn paymentApp = PayFlow.paidApp();
    /**
     * Both are set by openPopup and needed by feedBack to return the page's result to the entrance
     * as the result of the H5 start.
     */
    private DyPayEntranceActivity entrance;
    private Intent h5Intent;

    @Before
    public void setUp() {
        PayFlow.reset();
    }

    /** Pays, cancels twice in the payment app and builds the cancel popup's H5 page. */
    private DyPayH5Activity openPopup(CashierServerStandIn server) throws Exception {
        // Points PayManager at the local cashier server for this payment; PayFlow.reset clears the
        // property again.
        System.setProperty(PayManager.SERVER_URL_PROPERTY, server.url());
        Activity host = PayFlow.host();
        paymentApp.install(host);
        IDouyinPayService service = PayFlow.start();
        service.pay(host, "{\"appid\":\"800001\",\"partnerid\":\"1000001\",\"prepayid\":\"pp-1\"}", answer);
        entrance = PayFlow.entrance(host);
        // The first cancel makes the entrance launch the payment app again, seen as a start with
        // request code 2000; only the second cancel, after that relaunch, opens the popup.
        paymentApp.answer(entrance, PaymentAppStandIn.CANCEL);
        PayFlow.awaitStart(entrance, 2000);
        paymentApp.answer(entrance, PaymentAppStandIn.CANCEL);
        PayFlow.idle();
        ShadowActivity.IntentForResult h5 = shadowOf(entrance).getNextStartedActivityForResult();
        assertNotNull("the cancel popup was not opened", h5);
        assertEquals(3000, h5.requestCode);
        h5Intent = h5.intent;
        // Building with the captured intent runs create, start and resume, so the WebView has
        // already loaded its URL when a test reads it.
        return Robolectric.buildActivity(DyPayH5Activity.class, h5Intent).setup().get();
    }

    /**
     * The WebView sits inside the layout's DyJsWebView; its shadow holds the bridge object, the
     * loaded URL and the evaluated scripts.
     */
    private static WebView webView(Activity page) {
        DyJsWebView view = page.findViewById(R.id.dypay_h5_web_view);
        return view.getWebView();
    }

    /**
     * Calls the object registered as dypayJsb as page JavaScript would, then idles the main looper
     * so replies and any finish posted there happen before the asserts.
     */
    private static void jsbCall(Activity page, String call) {
        ((JsbBridge) shadowOf(webView(page)).getJavascriptInterface("dypayJsb")).jsbCall(call);
        PayFlow.idle();
    }

    /** The last answer the page's dypayJsbCallback received. */
    private static JSONObject lastReply(Activity page) throws Exception {
        String script = shadowOf(webView(page)).getLastEvaluatedJavascript();
        String prefix = "window.dypayJsbCallback && window.dypayJsbCallback(";
        // Fails with the whole script as the message if the page got something other than a
        // callback call.
        assertTrue(script, script.startsWith(prefix) && script.endsWith(")"));
        // The argument is a JavaScript string literal holding JSON; wrapping it in brackets lets
        // JSONArray unquote it, so an argument "{\"code\":0}" becomes the text {"code":0} before
        // the second parse.
        String quoted = script.substring(prefix.length(), script.length() - 1);
        return new JSONObject(new JSONArray("[" + quoted + "]").getString(0));
    }

    private void feedBack(DyPayH5Activity page) {
        // Delivers the page's result code and intent to the entrance as the result of the original
        // H5 intent, then idles so the entrance can act on it.
        shadowOf(entrance).receiveResult(h5Intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        PayFlow.idle();
    }

    @Test
    public void closeCallbackEndsThePaymentWithThePagesResult() throws Exception {
        try (CashierServerStandIn server = CashierServerStandIn.start()) {
            DyPayH5Activity page = openPopup(server);

            // Clearing the query leaves the popup's base address; the query itself must carry the
            // original payInfo JSON and the scene.
            Uri loaded = Uri.parse(shadowOf(webView(page)).getLastLoadedUrl());
            assertEquals("https://cashier.invalid/cancel-popup", loaded.buildUpon().clearQuery().build().toString());
            assertEquals("pp-1", new JSONObject(loaded.getQueryParameter("payInfo")).getString("prepayid"));
            assertEquals("try_continue_pay", loaded.getQueryParameter("scene"));

            // closeCallback's code, msg and extra become the page's result extras, and the page
            // finishes.
            jsbCall(page, "{\"method\":\"closeCallback\",\"params\":{\"code\":0,\"msg\":\"done\",\"extra\":\"x\"},"
                    + "\"callback_id\":\"1\"}");
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            Intent result = shadowOf(page).getResultIntent();
            assertEquals(0, result.getIntExtra("code", -1));
            assertEquals("done", result.getStringExtra("msg"));
            assertEquals("x", result.getStringExtra("extra"));

            // The host hears nothing until the entrance receives the page's result.
            assertNull(answer.code);
            feedBack(page);
            // The answer may come from another thread, so waitFor polls for about five seconds at
            // most (500 rounds of 10 ms).
            PayFlow.waitFor(() -> answer.code != null);
            assertEquals("0", answer.code);
            // The page's code, msg and extra reach the host as resultCode, errorMsg and
            // extraParams inside result.
            JSONObject json = new JSONObject(answer.json).getJSONObject("result");
            assertEquals("0", json.getString("resultCode"));
            assertEquals("done", json.getString("errorMsg"));
            assertEquals("x", json.getString("extraParams"));
            assertTrue(entrance.isFinishing());
        }
    }

    @Test
    public void continuePayLaunchesThePaymentAppAgain() throws Exception {
        try (CashierServerStandIn server = CashierServerStandIn.start()) {
            DyPayH5Activity page = openPopup(server);

            // continuePay finishes the page with code 101 instead of a close result.
            jsbCall(page, "{\"method\":\"continuePay\",\"params\":{},\"callback_id\":\"2\"}");
            assertTrue(page.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
            assertEquals(101, shadowOf(page).getResultIntent().getIntExtra("code", -1));

            // Given that result, the entrance launches the payment app again (request code 2000),
            // and the host still has no answer until the app answers.
            feedBack(page);
            PayFlow.awaitStart(entrance, 2000);
            assertNull(answer.code);
            paymentApp.answer(entrance, "0");
            PayFlow.waitFor(() -> answer.code != null);
            assertEquals("0", answer.code);
        }
    }

    @Test
    public void bridgeAnswersErrorsToThePage() throws Exception {
        // Built straight from a url extra, with no payment behind it, so only the bridge's replies
        // are under test.
        Intent intent = new Intent().putExtra("url", "https://cashier.invalid/page");
        DyPayH5Activity page = Robolectric.buildActivity(DyPayH5Activity.class, intent).setup().get();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(page).getSettings().getMixedContentMode());

        // An unknown method is still answered, with code 0 and the caller's callback_id echoed as
        // response_id.
        jsbCall(page, "{\"method\":\"noSuchMethod\",\"params\":{},\"callback_id\":\"7\"}");
        JSONObject reply = lastReply(page);
        assertEquals(0, reply.getInt("code"));
        assertEquals("jsb方法未注册", reply.getString("msg"));
        assertEquals("7", reply.getString("response_id"));

        // Text that is not JSON gets an error reply naming JSONException; with no callback_id to
        // read, response_id is empty.
        jsbCall(page, "not json");
        reply = lastReply(page);
        assertEquals(0, reply.getInt("code"));
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("JSONException"));
        assertEquals("", reply.getString("response_id"));

        // openAppSchema without a schema replies with an error, starts no activity and leaves the
        // page open.
        jsbCall(page, "{\"method\":\"openAppSchema\",\"params\":{},\"callback_id\":\"8\"}");
        reply = lastReply(page);
        assertEquals(0, reply.getInt("code"));
        assertEquals("8", reply.getString("response_id"));
        assertTrue(reply.getString("msg"), reply.getString("msg").contains("schema is empty"));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertTrue(!page.isFinishing());
    }
}
