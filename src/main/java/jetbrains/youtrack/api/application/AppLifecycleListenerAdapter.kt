/*
 * Abstract base whose start and stop keep the listener's empty default bodies.
 */
package jetbrains.youtrack.api.application

abstract class AppLifecycleListenerAdapter : AppLifecycleListener
