/*
 * What a session of events is started with: the user value every event carries, and the extra
 * and info its start event carries.
 */
package obritro;

public class SessionContext {
    public final State state = new State();

    public static class State {
        public volatile String userValue;
        public volatile String startExtra;
        public volatile String startInfo;

        public String getUserValue() {
            return userValue;
        }

        public String getStartExtra() {
            return startExtra;
        }

        public String getStartInfo() {
            return startInfo;
        }
    }
}
