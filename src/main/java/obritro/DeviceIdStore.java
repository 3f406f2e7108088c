/*
 * Keeps ids in shared preferences. A valid id handed in is kept; otherwise the kept one is given
 * back, and a client udid or device id that was never set is made once at random and kept.
 */
package obritro;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * Each getter may write. A valid id handed in overwrites what is stored, so the last valid caller
 * wins.
 */
public class DeviceIdStore implements IdStore {
    private final SharedPreferences preferences;

    public DeviceIdStore(Context context, String option) {
        this.preferences = context.getSharedPreferences(option, Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps writes in order. commit writes to disk before returning, so the value is
     * stored before it is handed back; commit's success flag is ignored.
     */
    private synchronized String keep(String key, String value) {
        preferences.edit().putString(key, value).commit();
        return value;
    }

    @Override
    public String getOpenUdid(String known, String candidate) {
        if (StringUtils.isValidUdid(known)) {
            return keep("openudid", known);
        }
        String stored = preferences.getString("openudid", null);
        if (StringUtils.isValidUdid(stored)) {
            return stored;
        }
        // When neither known nor stored is valid, a valid candidate is kept. Otherwise the stored
        // value comes back as it is, which may be null or invalid.
        return StringUtils.isValidUdid(candidate) ? keep("openudid", candidate) : stored;
    }

    @Override
    public String resolveAid(String newAid, String oldAid) {
        if (StringUtils.isValidAid(newAid)) {
            return keep("aid", newAid);
        }
        String stored = preferences.getString("aid", null);
        if (StringUtils.isValidAid(stored)) {
            return stored;
        }
        // An invalid new aid never touches storage. With no valid stored aid, oldAid is returned
        // and null becomes an empty string; for example, newAid "0" with nothing stored gives
        // oldAid.
        return oldAid == null ? "" : oldAid;
    }

    @Override
    public String getDeviceId(String known, String fallback) {
        if (StringUtils.isValidUdid(known)) {
            return keep("clientudid", known);
        }
        String stored = preferences.getString("clientudid", null);
        if (StringUtils.isValidUdid(stored)) {
            return stored;
        }
        // fallback is ignored here. A random UUID string has 36 characters and is not all zeros
        // and dashes, so it passes isValidUdid and is returned on later calls.
        return keep("clientudid", UUID.randomUUID().toString());
    }

    @Override
    public String[] getIds(String known, String fallback) {
        // Both calls can write: getDid with null arguments makes and keeps a random id when none
        // is stored.
        return new String[]{getDeviceId(known, fallback), getDid(null, null)};
    }

    @Override
    public String getDid(String known, String fallback) {
        // Here a known id needs only to be non-empty digits, with no length check as udids have.
        if (!TextUtils.isEmpty(known) && TextUtils.isDigitsOnly(known)) {
            return keep("device_id", known);
        }
        String stored = preferences.getString("device_id", null);
        // Any non-empty stored value is returned, even one that is not all digits.
        if (!TextUtils.isEmpty(stored)) {
            return stored;
        }
        // Masking with Long.MAX_VALUE clears the sign bit, so the id is a non-negative decimal;
        // for example, -5 gives 9223372036854775803.
        long id = new SecureRandom().nextLong() & Long.MAX_VALUE;
        return keep("device_id", String.valueOf(id));
    }
}
