/*
 * Lists the application's states in order, so any two can be compared by their position.
 */
package jetbrains.youtrack.api.application

/**
 * The steps of the application's life, in the order YouTrackInit and YouTrackShutdown go through them.
 */
enum class ApplicationState {
    SPRING_STARTING,
    SPRING_INITIALIZED,
    LOCALIZATION_SERVICE_INITIALIZED,
    USER_SERVICE_INITIALIZED,
    LICENSE_AND_LIABILITY_CHECKED,
    REFACTORINGS_STARTED,
    REFACTORINGS_FINISHED,
    UNIQUE_INDEXES_INITIALIZED,
    BACKUP_AND_TEXT_INDEX_INITIALIZED,
    PREFIX_TREES_INITIALIZED,
    HUB_INTEGRATION_STARTING,
    HUB_INTEGRATION_STARTED,
    APP_LIFECYCLE_FIRST_START,
    APP_LIFECYCLE_START,
    RUNNING,
    SHUTTING_DOWN,
    APP_LIFECYCLE_STOP,
    SHUT_DOWN;

    /**
     * Compares declaration positions, so moving a constant changes the results;
     * REFACTORINGS_STARTED (5) is earlier than RUNNING (14).
     */
    fun isEarlierThan(other: ApplicationState): Boolean = ordinal < other.ordinal

    /**
     * Equal states are neither earlier nor later.
     */
    fun isLaterThan(other: ApplicationState): Boolean = ordinal > other.ordinal
}
