/*
 * Keeps device and app identifiers. Each call takes a value known from elsewhere, kept when it is
 * valid, and otherwise answers with the stored one.
 */
package obritro;

public interface IdStore {
    String getOpenUdid(String known, String candidate);

    String resolveAid(String newAid, String oldAid);

    String getDeviceId(String known, String fallback);

    String[] getIds(String known, String fallback);

    String getDid(String known, String fallback);
}
