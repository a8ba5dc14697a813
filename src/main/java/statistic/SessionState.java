package statistic;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * What this session has tracked: the last event with its properties (sent with app_background)
 * and the game entered by the last "start" event.
 */
public class SessionState {
    private static final SessionState instance = new SessionState();

    private String lastEvent;
    private HashMap<String, Object> lastEventProperties;
    private String gameName;

    private SessionState() {
    }

    public static SessionState getInstance() {
        return instance;
    }

    /**
     * An event passes when it has a name and at least one of its platforms has a sink (1, 3 or 4).
     * A passing event becomes the session's last event, except the app's own foreground and
     * background events, which would otherwise report themselves on the next background.
     */
    public synchronized boolean passesFilter(String eventId, HashMap<String, Object> properties, int... platforms) {
        if (TextUtils.isEmpty(eventId)) {
            return false;
        }
        // Only platforms 1, 3 and 4 have sinks here; an event for none of them is refused.
        if (!StatisticHelper.matchesFlag(1, platforms) && !StatisticHelper.matchesFlag(3, platforms)
                && !StatisticHelper.matchesFlag(4, platforms)) {
            return false;
        }
        if (!"app_foreground".equals(eventId) && !"app_background".equals(eventId)) {
            lastEvent = eventId;
            // A copy, so later changes to the caller's map do not reach the kept properties;
            // properties must not be null here.
            lastEventProperties = new HashMap<>(properties);
        }
        if ("start".equals(eventId) && properties.get("game_name") != null) {
            // Kept until the next start with a game_name; a start without one keeps the old name.
            gameName = String.valueOf(properties.get("game_name"));
        }
        return true;
    }

    public synchronized String getLastEvent() {
        return lastEvent;
    }

    public synchronized HashMap<String, Object> getLastEventProperties() {
        // Returns the kept map itself, not a copy.
        return lastEventProperties;
    }

    public synchronized String getGameName() {
        return gameName;
    }
}
