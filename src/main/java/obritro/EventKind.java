/*
 * The kinds of event a SessionTracker stamps.
 */
package obritro;

public class EventKind {
    public enum Type {
        UNKNOWN(0);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
