package jetbrains.youtrack.api.statistics;

import java.util.Map;

/**
 * Takes usage events from the statistics service and sends them on.
 */
public interface StatisticsCollector {
    void logEvent(StatisticsProvider feature, long timestamp, Map<String, String> eventFields, Map<String, String> clientData);

    void logEvent(StatisticsProvider feature, boolean feedback, long timestamp, Map<String, String> eventFields, Map<String, String> clientData);

    void logServerEvent(StatisticsProvider feature, long timestamp, Map<String, String> eventFields);
}
