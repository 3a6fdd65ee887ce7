package jetbrains.charisma.main.config

/**
 * A part of the application set up from the stored settings at start-up (and again when they change).
 */
interface YoutrackConfigurator {
    fun configure()
}
