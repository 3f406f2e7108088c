/*
 * Covers the plain payment path: the host calls the plug-in's service, the entrance activity
 * launches a payment app, and the app's answer comes back to the host callback. Each test starts
 * from PayFlow.reset, a fresh plug-in start and a new host activity. PaymentAppStandIn installs
 * packages on that host, answers the entrance as the app would and returns the launch intent it
 * saw. Other tests check the usable check and its event, input errors, transition animations, the
 * public DyPay API and the loading dialog. The last two show how a merchant config fetched from
 * the cashier server, and the apps' login status, change the launch intent.
 */
package com.ss.android.dypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.ss.android.dypay.activity.DyPayEntranceActivity;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.DyPayConstant;
import com.ss.android.dypay.base.SessionInfo;
import com.ss.android.dypay.standin.CashierServerStandIn;
import com.ss.android.dypay.standin.PaymentAppStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obritro.PayCleanup;
import obritro.PayManager;
import obritro.PayRequest;

@RunWith(RobolectricTestRunner.class)
public class PayWithAppTest {
    /** A merchant the cashier server has never answered for, so no config applies. */
    private static final String PAY_INFO = "{\"appid\":\"800009\",\"partnerid\":\"1000009\",\"prepayid\":\"pp-9\"}";

    private IDouyinPayService service;
    private Activity host;
    private final PayFlow.Answer answer = new PayFlow.Answer();

    @Before
    public void setUp() {
        PayFlow.reset();
        service = PayFlow.start();
        host = PayFlow.host();
    }

    @Test
    public void usableOnlyWithAPaymentAppAndReportsIt() throws Exception {
        // Only events of the usable check are kept, in call order, so index 0 is the call before
        // install and index 1 the call after.
        List<JSONObject> events = new ArrayList<>();
        DyPay.setDyPayCallback((name, params) -> {
            if (name.equals("out_wallet_cashier_isdypayusable")) {
                events.add(params);
            }
        });

        assertFalse(service.isDypayAppUsable(host, host));
        // Installing the variant named HOTSOON is enough to make the check true.
        new PaymentAppStandIn().install(host, PaymentAppStandIn.HOTSOON);
        assertTrue(service.isDypayAppUsable(host, host));

        assertEquals("0", events.get(0).getString("result"));
        assertEquals("1", events.get(1).getString("result"));
        // The event carries the host's package and the device id from PayCleanup.provider, and
        // that id must not be empty.
        assertEquals(host.getPackageName(), events.get(1).getString("outer_pkg_name"));
        assertEquals(PayCleanup.provider.getDeviceId(), events.get(1).getString("outer_did"));
        assertFalse(events.get(1).getString("outer_did").isEmpty());
    }

    @Test
    public void paymentLaunchesTheAppAndItsResultReachesTheHost() throws Exception {
        PayFlow.paidApp().install(host);
        service.pay(host, PAY_INFO, answer);
        DyPayEntranceActivity entrance = PayFlow.entrance(host);

        // answer replies to the entrance and returns the intent the entrance used to launch the
        // app.
        Intent launch = PayFlow.paidApp().answer(entrance, "0");

        assertEquals("com.ss.android.ugc.aweme", launch.getComponent().getPackageName());
        // The launch URI's payInfo query holds the merchant's JSON, and the eventList extra holds
        // a non-empty JSON object.
        assertEquals("pp-9", new JSONObject(launch.getData().getQueryParameter("payInfo")).getString("prepayid"));
        assertTrue(new JSONObject(launch.getStringExtra("eventList")).length() > 0);
        assertEquals("0", launch.getStringExtra("support_login_opt"));
        assertEquals("0", answer.code);
        JSONObject result = new JSONObject(answer.json).getJSONObject("result");
        // Code "0" appears both at the top of the host JSON and as resultCode inside result, next
        // to errorMsg "paid" and the original payInfo as extraParams.
        assertEquals("0", new JSONObject(answer.json).getString("code"));
        assertEquals("0", result.getString("resultCode"));
        assertEquals("paid", result.getString("errorMsg"));
        assertEquals("pp-9", new JSONObject(result.getString("extraParams")).getString("prepayid"));
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void loginOptionRelaunchesTheOtherApp() {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);
        service.pay(host, PAY_INFO, answer);
        DyPayEntranceActivity entrance = PayFlow.entrance(host);

        // Answers 201 and 202 each make the entrance launch again, each time in another package;
        // the third answer, 2, reaches the host and ends the payment.
        app.answer(entrance, "201");
        Intent lite = app.answer(entrance, "202");
        Intent hotsoon = app.answer(entrance, "2");

        assertEquals("com.ss.android.ugc.aweme.lite", lite.getComponent().getPackageName());
        // The lite app is reached through a ttcjpay URI whose path names it, with payInfo as the
        // query.
        assertTrue(lite.getDataString().startsWith("ttcjpay://dypay/awemelite?payInfo="));
        assertEquals("com.ss.android.ugc.live", hotsoon.getComponent().getPackageName());
        assertEquals("2", answer.code);
    }

    @Test
    public void badInputIsAnsweredAtOnce() throws Exception {
        // An empty payInfo is answered with 1599 at once.
        service.pay(host, "", answer);
        assertEquals("1599", answer.code);
        // A null activity gives the same code, also as a number under code in the JSON.
        service.pay(null, PAY_INFO, answer);
        assertEquals("1599", answer.code);
        assertEquals(1599, new JSONObject(answer.json).getInt("code"));

        // When starting the entrance throws, the answer is 1598, repeated as resultCode inside
        // result.
        Activity throwing = Robolectric.buildActivity(ThrowingActivity.class).setup().get();
        service.pay(throwing, PAY_INFO, answer);
        assertEquals("1598", answer.code);
        assertEquals("1598", new JSONObject(answer.json).getJSONObject("result").getString("resultCode"));
    }

    /**
     * Throws on every start, as a device with no matching activity would.
     */
    public static class ThrowingActivity extends Activity {
        @Override
        public void startActivity(Intent intent) {
            throw new ActivityNotFoundException("no activity");
        }
    }

    @Test
    public void animationMapDrivesTheTransitions() {
        // The ids need not be real resources: the shadows only record the ids passed for the
        // transition.
        Map<String, Integer> animations = new HashMap<>();
        animations.put(DyPayConstant.DY_PAY_SDK_ACTIVITY_ADD_IN_ANIMATION_KEY, 11);
        animations.put(DyPayConstant.DY_PAY_SDK_ACTIVITY_FADE_OUT_ANIMATION_KEY, 12);
        animations.put(DyPayConstant.DY_PAY_SDK_ACTIVITY_FADE_IN_ANIMATION_KEY, 13);
        animations.put(DyPayConstant.DY_PAY_SDK_ACTIVITY_REMOVE_OUT_ANIMATION_KEY, 14);
        service.setAnimationResourceMap(animations);
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);

        service.pay(host, PAY_INFO, answer);
        // Starting the entrance applies the add-in and fade-out ids on the host.
        assertEquals(11, shadowOf(host).getPendingTransitionEnterAnimationResourceId());
        assertEquals(12, shadowOf(host).getPendingTransitionExitAnimationResourceId());

        DyPayEntranceActivity entrance = PayFlow.entrance(host);
        // Ending the payment with code 2 finishes the entrance with the fade-in and remove-out
        // ids.
        app.answer(entrance, "2");
        assertEquals(13, shadowOf(entrance).getPendingTransitionEnterAnimationResourceId());
        assertEquals(14, shadowOf(entrance).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void sdkApiPaysFromJsonAndTellsWhetherTheAppIsInstalled() {
        assertFalse(DyPay.isDyInstalled(host));
        PaymentAppStandIn app = PayFlow.paidApp();
        app.install(host);
        assertTrue(DyPay.isDyInstalled(host));

        List<Map<String, String>> results = new ArrayList<>();
        // DyPay results arrive as maps keyed by DyPayConstant.KEY_RESULT_CODE and are appended in
        // order.
        new DyPay(host).pay(PAY_INFO, results::add, true);
        app.answer(PayFlow.entrance(host), "0");

        assertEquals("0", results.get(0).get(DyPayConstant.KEY_RESULT_CODE));
        // A null payInfo is answered with code 2 before the payment app is ever asked.
        new DyPay(host).pay((String) null, results::add, true);
        assertEquals("2", results.get(1).get(DyPayConstant.KEY_RESULT_CODE));
    }

    @Test
    public void loadingShowsUntilTheAppOpensOrTimesOut() {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);

        service.pay(host, PAY_INFO, answer);
        DyPayEntranceActivity entrance = PayFlow.entrance(host);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertNotNull(loading);
        assertTrue(loading.isShowing());
        // The dialog still shows after 29 seconds and is gone after 31, so its timeout falls
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(loading.isShowing());

        // A second payment shows a new dialog, which the app's answer closes at once.
        service.pay(host, PAY_INFO, answer);
        DyPayEntranceActivity second = PayFlow.entrance(host);
        Dialog secondLoading = ShadowDialog.getLatestDialog();
        assertTrue(secondLoading.isShowing());
        app.answer(second, "2");
        assertFalse(secondLoading.isShowing());

        PayFlow.reset();
        // The service is started again after reset, as setUp does.
        service = PayFlow.start();
        service.pay(host, PAY_INFO, answer);
        Intent started = shadowOf(host).getNextStartedActivity();
        // A showLoading extra of false on the entrance intent suppresses the dialog;
        // ShadowDialog.reset comes first so an earlier dialog cannot satisfy the null check.
        started.putExtra("showLoading", false);
        ShadowDialog.reset();
        Robolectric.buildActivity(DyPayEntranceActivity.class, started).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Has the cashier server answer the merchant's config once, which the SDK then keeps. */
    private void fetchConfig(PayRequest request) throws Exception {
        // The server answers this one request; per the method's comment, the SDK keeps the
        // returned config after the server closes.
        try (CashierServerStandIn server = CashierServerStandIn.start()) {
            System.setProperty(PayManager.SERVER_URL_PROPERTY, server.url());
            // The empty callback ignores the result; the call only serves to fetch the config.
            PayManager.instance.requestPay(host, request, true, config -> { });
        }
    }

    @Test
    public void merchantConfigChoosesTheIntentType() throws Exception {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);
        fetchConfig(new PayRequest("1000003", "800003", "pp-3"));

        service.pay(host, "{\"appid\":\"800003\",\"partnerid\":\"1000003\",\"prepayid\":\"pp-3\"}", answer);
        // With merchant 800003's config, the launch is an implicit VIEW intent on the cashier
        // ttcjpay URI, logged as intent_type 3.
        Intent implicit = app.answer(PayFlow.entrance(host), "2");
        assertNull(implicit.getComponent());
        assertEquals(Intent.ACTION_VIEW, implicit.getAction());
        assertTrue(implicit.getDataString().startsWith("ttcjpay://dypay/cashier?payInfo="));
        assertEquals(3, SessionInfo.getCurrent().getEventParams().get("intent_type"));

        // The merchant with no config still gets an explicit intent to the app's router activity,
        // logged as intent_type 1.
        service.pay(host, PAY_INFO, answer);
        Intent direct = app.answer(PayFlow.entrance(host), "2");
        assertEquals("com.ss.android.ugc.aweme.cjpay.DyPayRooterActivity", direct.getComponent().getClassName());
        assertEquals(1, SessionInfo.getCurrent().getEventParams().get("intent_type"));
    }

    @Test
    public void loginModeTwoPaysWithTheLiteAppWhenOnlyItIsLoggedIn() throws Exception {
        PaymentAppStandIn app = new PaymentAppStandIn();
        app.install(host);
        fetchConfig(new PayRequest("1000004", "800004", "pp-4"));
        String payInfo = "{\"appid\":\"800004\",\"partnerid\":\"1000004\",\"prepayid\":\"pp-4\"}";

        service.pay(host, payInfo, answer);
        // Merchant 800004's config alone, with no login status to read, still picks the main app.
        assertEquals(PaymentAppStandIn.MAIN, app.answer(PayFlow.entrance(host), "2").getComponent().getPackageName());

        // Registers LoginStatus at both apps' login authorities: the main one reports status 0 and
        // the lite one 1, and then the lite app is launched.
        Robolectric.buildContentProvider(LoginStatus.class).create("com.ss.android.ugc.aweme.cjpay.loginstatus.provider");
        Robolectric.buildContentProvider(LoginStatus.class).create("com.ss.android.ugc.aweme.lite.cjpay.loginstatus.provider");
        service.pay(host, payInfo, answer);
        assertEquals(PaymentAppStandIn.LITE, app.answer(PayFlow.entrance(host), "2").getComponent().getPackageName());
    }

    /** A payment app's login status: the main app logged out, the lite app logged in. */
    public static class LoginStatus extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One column named status, one row.
            MatrixCursor cursor = new MatrixCursor(new String[]{"status"});
            // Only the lite authority contains ".lite.", so it alone reports "1".
            cursor.addRow(new Object[]{uri.getAuthority().contains(".lite.") ? "1" : "0"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods do nothing and return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
