/*
 * One logged event: its name and parameters, and the session fields SessionTracker stamps on it.
 */
package obritro;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEvent {
    public final String name;
    public final JSONObject params;
    /**
     * toJson here never writes startId; SessionEvent writes it as start_id.
     */
    public long startId;
    public long sequenceBase;
    public String userValue;
    public String sessionId;
    public long sequence;
    public int kind;

    public BaseEvent(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    /**
     * Every field but startId goes into the JSON, so the session fields must be stamped before
     * this is called.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("event", name);
        json.put("params", params);
        json.put("session_id", sessionId);
        json.put("sequence", sequence);
        json.put("sequence_base", sequenceBase);
        // putOpt drops user_value when userValue is null; put with a null sessionId or params
        // removes that key instead of writing null.
        json.putOpt("user_value", userValue);
        json.put("kind", kind);
        return json;
    }
}
