package jetbrains.youtrack.api.time;

public interface SystemTimeService {
    /**
     * The current time, in milliseconds since the epoch.
     */
    long getNow();
}
