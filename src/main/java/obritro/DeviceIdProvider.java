/*
 * Supplies device and app identifiers, each cached in a static field shared by every instance and
 * loaded lazily on first use. The constructor builds a DeviceIdStore from the init options.
 * Getters return the cache when it is non-empty; otherwise they query the store, cache the result
 * and swallow failures by returning null or an empty value. getOpenUdid can also read or create an
 * id kept in shared preferences.
 */
package obritro;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONArray;

public class DeviceIdProvider implements IdSource {
    public static JSONArray ab;
    public IdStore idStore;
    /**
     * Volatile, so a value written by setAid or getAid is visible to other threads reading the
     * cache.
     */
    public static volatile String aid;
    public static String openUdid;
    public static String storedClientUdid;
    public static String clientUdid;
    public static String did;
    public static String[] ids;
    public final Context context;

    public DeviceIdProvider(Context context, InitConfig config) {
        // The provider keeps the application context rather than whichever context the caller
        // passed.
        this.context = context.getApplicationContext();
        this.idStore = new DeviceIdStore(this.context, config.options.getIdStoreOption());
    }

    public String getStoredClientUdid() {
        // A null preference value leaves the cache empty, so later calls read preferences again;
        // an exception returns an empty string without caching.
        if (!TextUtils.isEmpty(storedClientUdid)) {
            return storedClientUdid;
        } else {
            try {
                storedClientUdid = this.context.getSharedPreferences("mini_applog_snssdk_openudid", 0)
                        .getString("clientudid", null);
                return storedClientUdid;
            } catch (Exception ignored) {
                return "";
            }
        }
    }

    public String getOpenUdid(boolean s) {
        if (!TextUtils.isEmpty(openUdid)) {
            return openUdid;
        } else {
            String uuid = s ? "" : null;

            try {
                // A candidate that passes StringUtils.isValidUdid and differs from the excluded
                // constant goes to the id store; otherwise shared preferences supply or store the
                // id.
                if (StringUtils.isValidUdid(uuid) && !"9774d56d682e549c".equals(uuid)) {
                    uuid = this.idStore.getOpenUdid(null, uuid);
                } else {
                    SharedPreferences settings = this.context.getSharedPreferences("mini_applog_snssdk_openudid", 0);
                    String old = settings.getString("openudid", null);
                    // A previously saved valid id is reused, so the generated id stays stable
                    // across launches.
                    if (StringUtils.isValidUdid(old)) {
                        uuid = old;
                    } else {
                        SecureRandom random = new SecureRandom();
                        uuid = (new BigInteger(80, random)).toString(16);
                        if (uuid.charAt(0) == '-') {
                            uuid = uuid.substring(1);
                        }

                        // pad short ids to 13 characters
                        int len = 13 - uuid.length();
                        // Example: a 10-digit result "abc1234567" becomes "FFFabc1234567"; 13 or
                        // more digits are kept unchanged.
                        if (len > 0) {
                            StringBuilder sb = new StringBuilder();

                            while(len > 0) {
                                sb.append('F');
                                --len;
                            }

                            sb.append(uuid);
                            uuid = sb.toString();
                        }

                        SharedPreferences.Editor e = settings.edit();
                        e.putString("openudid", uuid);
                        e.commit();
                    }
                }
            } catch (Exception ignored) {

            }

            // An empty result is returned but not cached, so the next call repeats the lookup.
            if (!TextUtils.isEmpty(uuid)) {
                openUdid = uuid;
            }

            return uuid;
        }
    }

    public void setAid(String id) {
        // Only a valid id that differs from the cached one reaches the store, which receives the
        // new and old ids and returns the value to keep.
        if (StringUtils.isValidAid(id) && !StringUtils.isSame(id, aid)) {
            aid = this.idStore.resolveAid(id, aid);
        }
    }

    public String getAid() {
        if (!TextUtils.isEmpty(aid)) {
            return aid;
        } else {
            // An empty answer from the store is cached as well, but the emptiness check above
            // makes the next call query again.
            aid = this.idStore.resolveAid("", "");
            return aid;
        }
    }

    public String getClientUdid() {
        if (!TextUtils.isEmpty(clientUdid)) {
            return clientUdid;
        } else {
            try {
                // The client udid comes from idStore.getDeviceId; failures return null and leave
                // the cache empty.
                String s = this.idStore.getDeviceId(null, "");
                clientUdid = s;
                return s;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public String[] getIds() {
        if (ids != null && ids.length > 0) {
            return ids;
        } else {
            try {
                String[] s = this.idStore.getIds(null, null);
                if (s != null) {
                    // A null store result becomes an empty array, which the length check above
                    // treats as not cached.
                    ids = s;
                } else {
                    ids = new String[0];
                }

                return ids;
            } catch (Exception ignored) {
                return null;
            }
        }
    }

    public String getDeviceId() {
        if (!TextUtils.isEmpty(did)) {
            return did;
        } else {
            try {
                did = this.idStore.getDid(null, null);
                return did;
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    public JSONArray getAbConfig() {
        return ab;
    }
}
