package jetbrains.youtrack.api.application

/**
 * Beans of this type are started when the application reaches APP_LIFECYCLE_START and stopped at APP_LIFECYCLE_STOP.
 */
interface AppLifecycleListener {
    fun start() {
    }

    fun stop() {
    }
}
