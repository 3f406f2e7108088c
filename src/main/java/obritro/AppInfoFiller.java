/*
 * Writes application version and naming fields into a JSON header, preferring values set in the
 * init options and falling back to the installed package's PackageInfo. The constructor captures
 * the context and config, and fill reads both on each call and changes the caller's JSONObject in
 * place.
 */
package obritro;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoFiller extends HeaderFiller {
    public final Context context;
    public final InitConfig config;

    public AppInfoFiller(Context ctx, InitConfig config) {
        super(false, false);
        this.context = ctx;
        this.config = config;
    }

    @Override
    public boolean fill(JSONObject header) throws JSONException {
        String pkgName = this.context.getPackageName();

        try {
            PackageInfo pi = null;
            // The package is looked up only when the options allow it; otherwise pi stays null and
            // only explicitly configured values are written.
            if (this.config.options.isPackageInfoEnabled()) {
                pi = this.context.getPackageManager().getPackageInfo(pkgName, 0);
            }

            // A non-empty option wins, e.g. option "2.0" with installed versionName "1.9" writes
            // "2.0".
            if (!TextUtils.isEmpty(this.config.options.getAppVersion())) {
                header.put("app_version", this.config.options.getAppVersion());
            } else if (pi != null) {
                header.put("app_version", pi.versionName);
            }

            // Zero counts as unset, so a configured code of 0 is never written; all three code
            // fields below fall back to the same pi.versionCode.
            if (this.config.options.getVersionCode() != 0) {
                header.put("version_code", this.config.options.getVersionCode());
            } else if (pi != null) {
                header.put("version_code", pi.versionCode);
            }

            if (this.config.options.getUpdateVersionCode() != 0) {
                header.put("update_version_code", this.config.options.getUpdateVersionCode());
            } else if (pi != null) {
                header.put("update_version_code", pi.versionCode);
            }

            if (this.config.options.getManifestVersionCode() != 0) {
                header.put("manifest_version_code", this.config.options.getManifestVersionCode());
            } else if (pi != null) {
                header.put("manifest_version_code", pi.versionCode);
            }

            // app_name has no package fallback and is left out when the option is empty.
            if (!TextUtils.isEmpty(this.config.options.getAppName())) {
                header.put("app_name", this.config.options.getAppName());
            }

            if (pi != null) {
                ApplicationInfo applicationInfo = pi.applicationInfo;
                if (applicationInfo != null) {
                    int displayNameRes = applicationInfo.labelRes;
                    // Only a positive label resource id is resolved through the context into
                    // display_name.
                    if (displayNameRes > 0) {
                        String displayName = this.context.getString(displayNameRes);
                        header.put("display_name", displayName);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        return true;
    }
}
