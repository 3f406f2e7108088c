/*
 * Starts sessions and stamps events with session data and sequence numbers as they are appended to
 * an output list. fillAndAdd starts a session on first use through startSession, which emits a
 * SessionEvent ahead of the caller's event. It then copies the session id, the shared
 * sequenceBase, the user value and the next sequence onto each event. The sequence counter is
 * static, so all trackers share it and any new session resets it.
 */
package obritro;

import java.util.ArrayList;
import java.util.UUID;

/**
 * The session tracker of {@link SessionContext}.</br>
 *
 * It's used to keep track of session, generate {@link SessionEvent} and fill event number to {@link BaseEvent}.
 */
public class SessionTracker {
    public final SessionContext sessionContext;
    /**
     * -1 means no session is pending; startSession replaces it with the event's startId.
     */
    public long pendingId = -1L;
    public static long sequenceBase;
    public String sessionId;
    public static long sequence;

    public SessionTracker(final SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    /**
     * Increase the sequence by one and return it.
     *
     * @return next sequence
     */
    public static long nextSequence() {
        return ++sequence;
    }

    /**
     * Fill {@link #sessionId}, {@link #sequence} and the session values into {@link BaseEvent}
     * and add it, starting a new session first if none is pending.
     *
     * @param event    {@link BaseEvent}
     * @param outPages the output list of events
     * @return {@code true} if a new session was started
     */
    public boolean fillAndAdd(final BaseEvent event, final ArrayList<BaseEvent> outPages) {
        final boolean isFirstPage;
        if (pendingId == -1) {
            startSession(event, outPages);
            isFirstPage = true;
        } else {
            isFirstPage = false;
        }

        if(event != null) {
            event.sequenceBase = sequenceBase;
            event.userValue = sessionContext.state.getUserValue();
            event.sessionId = sessionId;
            event.sequence = nextSequence();
            event.kind = EventKind.Type.UNKNOWN.getValue();
        }
        // The event is appended after any SessionEvent added above, so a new session's start event
        // always comes first.
        outPages.add(event);
        return isFirstPage;
    }


    public synchronized SessionEvent startSession(final BaseEvent event,
                                                   final ArrayList<BaseEvent> outPages) {
        final long id = event != null ? event.startId : -1L;
        this.sessionId = UUID.randomUUID().toString();
        // Restarting at 10000 means the SessionEvent gets 10001 and the first filled event gets
        // 10002.
        sequence = 10000;
        this.pendingId = id;
        SessionEvent startSession = null;
        // When the event is null or its startId is -1, no SessionEvent is emitted and pendingId stays -1, so the next
        // fillAndAdd tries to start a session again.
        if (this.pendingId != -1) {
            startSession = new SessionEvent();
            startSession.sessionId = this.sessionId;
            startSession.newSession = true;
            startSession.sequence = ++sequence;
            startSession.setStartId(this.pendingId);
            startSession.startExtra = sessionContext.state.getStartExtra();
            startSession.startInfo = sessionContext.state.getStartInfo();
            startSession.sequenceBase = sequenceBase;
            startSession.userValue = sessionContext.state.getUserValue();
            outPages.add(startSession);
        }
        return startSession;
    }
}
