/*
 * Tests smaller parts of the plug-in directly: the device ids and where they persist, the app and
 * ROM fields written into a JSON header, the event logger's session and sequence numbering, and
 * the priority comparator. setUp resets shared static state and routes every DyPay callback event
 * into events, which the usable-check and logger tests count.
 */
package obritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.amap.bundle.pay.douyin.IDouyinPayService;
import com.ss.android.dypay.PayFlow;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.base.EventLogger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObritroPiecesTest {
    /**
     * Late and Early carry priorities 5 and 1, and Plain has no annotation, for the comparator
     * test.
     */
    @PriorityAnnotation(priority = 5)
    static class Late {
    }

    @PriorityAnnotation(priority = 1)
    static class Early {
    }

    static class Plain {
    }

    private final List<Object[]> events = new ArrayList<>();

    @Before
    public void setUp() {
        PayFlow.reset();
        DyPay.setDyPayCallback((name, params) -> events.add(new Object[]{name, params}));
    }

    /**
     * Clears events first so the single event from the usable check can be asserted; its outer_did
     * is returned, or empty if absent.
     */
    private String usableEventDid(IDouyinPayService service, Activity activity) {
        events.clear();
        service.isDypayAppUsable(activity, activity);
        assertEquals(1, events.size());
        assertEquals("out_wallet_cashier_isdypayusable", events.get(0)[0]);
        return ((JSONObject) events.get(0)[1]).optString("outer_did");
    }

    @Test
    public void usableEventCarriesTheKeptDidAcrossCallsAndProviders() {
        IDouyinPayService service = PayFlow.start();
        Activity activity = PayFlow.host();

        String did = usableEventDid(service, activity);
        assertFalse(did.isEmpty());
        assertEquals(PayCleanup.provider.getDeviceId(), did);
        // A second call reports the same did.
        assertEquals(did, usableEventDid(service, activity));

        // After the cleanup and clearing the static did, the id is still the same, so it does not
        // rest on either.
        PayCleanup.cleanup();
        DeviceIdProvider.did = null;
        assertEquals(did, usableEventDid(service, activity));
    }

    @Test
    public void openUdidIsHexAndSurvivesARestart() {
        Application context = RuntimeEnvironment.getApplication();
        InitConfig config = new InitConfig(new PayParams("1792", "outer_pay"));

        String udid = new DeviceIdProvider(context, config).getOpenUdid(false);
        // The open udid must be hex, at least 13 characters long.
        assertTrue(udid, udid.matches("[0-9a-fA-F]{13,}"));

        // After clearing the static copy, a new provider yields the same value, so it does not
        // rest on that copy.
        DeviceIdProvider.openUdid = null;
        assertEquals(udid, new DeviceIdProvider(context, config).getOpenUdid(false));
    }

    @Test
    public void appInfoPrefersConfiguredValuesOverThePackage() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // Editing this mutable PackageInfo changes what the package manager reports for the app.
        PackageInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        info.versionName = "1.9";
        info.versionCode = 19;

        PayParams params = new PayParams("1792", "outer_pay");
        JSONObject fromPackage = new JSONObject();
        new AppInfoFiller(context, new InitConfig(params)).fill(fromPackage);
        // Without configured values, versionName fills app_version, versionCode 19 fills all three
        // version code fields, and no app_name is written.
        assertEquals("1.9", fromPackage.getString("app_version"));
        assertEquals(19, fromPackage.getInt("version_code"));
        assertEquals(19, fromPackage.getInt("update_version_code"));
        assertEquals(19, fromPackage.getInt("manifest_version_code"));
        assertFalse(fromPackage.has("app_name"));

        // Set on PayParams, each value overrides the package's, and app_name appears.
        params.appVersion = "2.0";
        params.versionCode = 21;
        params.updateVersionCode = 22;
        params.manifestVersionCode = 23;
        params.appName = "Host";
        JSONObject configured = new JSONObject();
        new AppInfoFiller(context, new InitConfig(params)).fill(configured);
        assertEquals("2.0", configured.getString("app_version"));
        assertEquals(21, configured.getInt("version_code"));
        assertEquals(22, configured.getInt("update_version_code"));
        assertEquals(23, configured.getInt("manifest_version_code"));
        assertEquals("Host", configured.getString("app_name"));
    }

    private static JSONObject rom() throws Exception {
        JSONObject header = new JSONObject();
        new RomInfoFiller().fill(header);
        return header;
    }

    @Test
    public void romNamesHuaweiMiuiAndOtherDevices() throws Exception {
        // Incremental, manufacturer and display stay fixed; only the brand and one system property
        // change between checks.
        ShadowBuild.setVersionIncremental("V1.2");
        ShadowBuild.setManufacturer("acme");
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "build-7");

        ShadowBuild.setBrand("generic");
        // A generic brand gives the incremental as rom and Build.DISPLAY as rom_version.
        JSONObject other = rom();
        assertEquals("V1.2", other.getString("rom"));
        assertEquals("build-7", other.getString("rom_version"));

        ShadowBuild.setBrand("HUAWEI");
        // The brand set here prefixes rom with "EMUI-".
        assertEquals("EMUI-V1.2", rom().getString("rom"));

        // With the MIUI version property set, rom gets "MIUI-" and rom_version becomes "miui__"
        // plus the incremental, though the brand is still the one set above.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        JSONObject miui = rom();
        assertEquals("MIUI-V1.2", miui.getString("rom"));
        assertEquals("miui__V1.2", miui.getString("rom_version"));
    }

    @Test
    public void loggedEventsFollowASessionStartInOneSession() throws Exception {
        JSONObject params = new JSONObject().put("k", "v");
        EventLogger.getInstance().logSimpleEvent("a");
        EventLogger.getInstance().logNamedEvent("b", params);

        // The first log call opens a session: three pending events, the session start then the two
        // logged ones, numbered 10001 to 10003 under one session id.
        List<JSONObject> pending = EventLogger.getPendingEvents();
        assertEquals(3, pending.size());
        JSONObject start = pending.get(0);
        assertEquals("session_start", start.getString("event"));
        assertTrue(start.getBoolean("new_session"));
        assertEquals(EventLogger.LOG_EVENT_NAME, pending.get(1).getString("event"));
        assertEquals("b", pending.get(2).getString("event"));
        String session = start.getString("session_id");
        assertFalse(session.isEmpty());
        for (int i = 0; i < 3; i++) {
            assertEquals(10001 + i, pending.get(i).getLong("sequence"));
            assertEquals(session, pending.get(i).getString("session_id"));
        }

        // Only two events reach the callback; the second is "b" with the very params object passed
        // in.
        assertEquals(2, events.size());
        assertEquals("b", events.get(1)[0]);
        assertSame(params, events.get(1)[1]);

        ArrayList<BaseEvent> out = new ArrayList<>();
        // A tracker on a new context accepts a null event, returns true and adds one entry.
        assertTrue(new SessionTracker(new SessionContext()).fillAndAdd(null, out));
        assertEquals(1, out.size());
    }

    @Test
    public void priorityOrdersAscendingAndIgnoresUnannotated() {
        PriorityComparator comparator = new PriorityComparator();
        List<Class> classes = new ArrayList<>(Arrays.asList(Late.class, Early.class));
        // Sorting puts priority 1 before 5.
        classes.sort(comparator);
        assertEquals(Arrays.asList(Early.class, Late.class), classes);

        // An unannotated class compares as 0 on either side.
        assertEquals(0, comparator.compare(Plain.class, Early.class));
        assertEquals(0, comparator.compare(Late.class, Plain.class));
    }
}
