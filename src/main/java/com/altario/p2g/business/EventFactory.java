package com.altario.p2g.business;

import com.altario.logging.Logger;
import com.altario.logging.LoggerEventId;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an event for Logger.logEventMap under the keys that Logger and LoggerApi read: the
 * event id, the logging level, the message, and the details as the event's XML parameters
 * (for example &lt;UserGuid&gt;...&lt;/UserGuid&gt;), in the order they were added.
 */
public class EventFactory {

    private final Map<String, Object> event = new HashMap<String, Object>();
    private final StringBuilder details = new StringBuilder();

    public EventFactory setEventId(LoggerEventId eventId) {
        event.put("KeyEventId", eventId);
        return this;
    }

    public EventFactory setEventLevel(Logger.ApiLoggingLevel level) {
        event.put("KeyApiLoggingLevel", level);
        return this;
    }

    public EventFactory setEventMessage(String message) {
        event.put("KeyApiMessage", message);
        return this;
    }

    public EventFactory addDetail(DetailKey key, String value) {
        details.append('<').append(key.getElementName()).append('>')
                .append(value)
                .append("</").append(key.getElementName()).append('>');
        return this;
    }

    public Map<String, Object> build() {
        Map<String, Object> built = new HashMap<String, Object>(event);
        if (details.length() > 0) {
            built.put("KeyApiParameters", details.toString());
        }
        return built;
    }
}
