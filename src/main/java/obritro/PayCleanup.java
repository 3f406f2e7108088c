/*
 * Holds the one DeviceIdProvider of the process. clean sets it up from the given options when
 * there is none; cleanup releases it, so the next clean builds it again.
 */
package obritro;

import android.content.Context;

public class PayCleanup {
    public static volatile DeviceIdProvider provider;

    public static synchronized void clean(Context context, PayParams params) {
        if (provider == null) {
            provider = new DeviceIdProvider(context, new InitConfig(params));
        }
    }

    public static synchronized void cleanup() {
        provider = null;
    }
}
