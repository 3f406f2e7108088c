/*
 * The SDK's set-up options: the app id and channel, ten on/off switches, and the values that
 * AppInfoFiller and DeviceIdProvider read. A version value of 0 or an empty text means unset.
 */
package obritro;

/**
 * A plain holder with no checks. aid and channel are fixed at construction, and everything else is
 * a public field that can change at any time, so readers see whatever was set last.
 */
public class PayParams {
    public final String aid;
    public final String channel;
    /**
     * All ten switches start on. Each has a setter, but as public fields they can also be assigned
     * directly, and no code here reads them.
     */
    public boolean autoStartEnabled = true;
    public boolean trackEnabled = true;
    public boolean uploadEnabled = true;
    public boolean logEnabled = true;
    public boolean debugEnabled = true;
    public boolean monitorEnabled = true;
    public boolean cacheEnabled = true;
    public boolean syncEnabled = true;
    public boolean collectEnabled = true;
    public boolean reportEnabled = true;
    /**
     * packageInfoEnabled has a getter but no setter, so only direct assignment turns it off.
     */
    public boolean packageInfoEnabled = true;
    /**
     * appVersion and appName start null and the three version codes start at 0, which counts as
     * unset.
     */
    public String appVersion;
    public int versionCode;
    public int updateVersionCode;
    public int manifestVersionCode;
    public String appName;
    /**
     * The default preferences name. A different value points the id store at another preferences
     * file, where no ids are kept yet.
     */
    public String idStoreOption = "mini_applog_snssdk_openudid";

    public PayParams(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public void setAutoStartEnabled(boolean enabled) {
        autoStartEnabled = enabled;
    }

    public void setTrackEnabled(boolean enabled) {
        trackEnabled = enabled;
    }

    public void setUploadEnabled(boolean enabled) {
        uploadEnabled = enabled;
    }

    public void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public void setMonitorEnabled(boolean enabled) {
        monitorEnabled = enabled;
    }

    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
    }

    public void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    public void setCollectEnabled(boolean enabled) {
        collectEnabled = enabled;
    }

    public void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    /**
     * This getter and the ones below return fields unchanged, with no default filled in for null
     * or 0.
     */
    public boolean isPackageInfoEnabled() {
        return packageInfoEnabled;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public int getUpdateVersionCode() {
        return updateVersionCode;
    }

    public int getManifestVersionCode() {
        return manifestVersionCode;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * The name of the shared preferences the ids are kept in.
     */
    public String getIdStoreOption() {
        return idStoreOption;
    }
}
