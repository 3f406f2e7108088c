/*
 * A merchant's configuration as the cashier server answers it: the login mode, the flags that
 * switch parts of the payment flow, the loading page's time-out and texts, and the cancel popup.
 */
package obritro;

import org.json.JSONObject;

public class SdkConfig {
    public int loginMode;
    public Flags flags;
    public Timeout timeout;
    public Popup popup;
    public String bizTag;

    public String getBizTag() {
        return bizTag;
    }

    public static class Flags {
        public boolean blockBackPressed;
        public boolean allowContinuePay;
        public boolean enableActivityMonitor;
        public boolean useCustomIntent;
        public boolean useDirectIntent;
        public boolean fallbackOnError;
        public boolean reportFailReasonEnabled;
    }

    public static class Timeout {
        public long timeoutSeconds;
        public String title;
        public String subtitle;
        public String logoUrl;
        public String logoKey;
    }

    public static class Popup {
        public int popupType;
        public String url;
    }

    /**
     * Reads the server's answer; a missing group stays null, and a missing flag takes the value
     * the payment flow uses when there is no config.
     */
    public static SdkConfig fromJson(JSONObject json) {
        SdkConfig config = new SdkConfig();
        config.loginMode = json.optInt("login_mode");
        config.bizTag = json.optString("biz_tag", null);
        JSONObject flags = json.optJSONObject("flags");
        if (flags != null) {
            config.flags = new Flags();
            config.flags.blockBackPressed = flags.optBoolean("block_back_pressed");
            config.flags.allowContinuePay = flags.optBoolean("allow_continue_pay", true);
            config.flags.enableActivityMonitor = flags.optBoolean("enable_activity_monitor");
            config.flags.useCustomIntent = flags.optBoolean("use_custom_intent");
            config.flags.useDirectIntent = flags.optBoolean("use_direct_intent", true);
            config.flags.fallbackOnError = flags.optBoolean("fallback_on_error");
            config.flags.reportFailReasonEnabled = flags.optBoolean("report_fail_reason_enabled");
        }
        JSONObject timeout = json.optJSONObject("timeout");
        if (timeout != null) {
            config.timeout = new Timeout();
            config.timeout.timeoutSeconds = timeout.optLong("timeout_seconds");
            config.timeout.title = timeout.optString("title", null);
            config.timeout.subtitle = timeout.optString("subtitle", null);
            config.timeout.logoUrl = timeout.optString("logo_url", null);
            config.timeout.logoKey = timeout.optString("logo_key", null);
        }
        JSONObject popup = json.optJSONObject("popup");
        if (popup != null) {
            config.popup = new Popup();
            config.popup.popupType = popup.optInt("popup_type", 1);
            config.popup.url = popup.optString("url", null);
        }
        return config;
    }
}
