/*
 * The event that starts a session.
 */
package obritro;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The name is fixed as session_start and params start empty. Session start fields are added on top
 * of BaseEvent's JSON.
 */
public class SessionEvent extends BaseEvent {
    public boolean newSession;
    public String startExtra;
    public String startInfo;

    public SessionEvent() {
        super("session_start", new JSONObject());
    }

    /**
     * Writes BaseEvent's startId, which only this class puts into the JSON.
     */
    public void setStartId(long startId) {
        this.startId = startId;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // new_session and start_id are always written, as false and 0 when never set.
        json.put("new_session", newSession);
        json.put("start_id", startId);
        // start_extra and start_info are left out when null.
        json.putOpt("start_extra", startExtra);
        json.putOpt("start_info", startInfo);
        return json;
    }
}
