/*
 * Writes one group of fields into a JSON header. cacheable says whether what it writes stays the
 * same for the process's life; required says whether a header is incomplete without it.
 */
package obritro;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HeaderFiller {
    public final boolean cacheable;
    public final boolean required;

    public HeaderFiller(boolean cacheable, boolean required) {
        this.cacheable = cacheable;
        this.required = required;
    }

    public abstract boolean fill(JSONObject header) throws JSONException;
}
