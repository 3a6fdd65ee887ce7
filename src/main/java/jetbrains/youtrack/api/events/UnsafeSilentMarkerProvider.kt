package jetbrains.youtrack.api.events

/**
 * Whether the current thread's request asked for its changes to notify nobody.
 */
object UnsafeSilentMarkerProvider {
    private val silent = ThreadLocal<Boolean>()

    fun setSilentUnsafe(value: Boolean) {
        if (value) silent.set(true) else silent.remove()
    }
}

val unsafeSilentMarkerProvider: UnsafeSilentMarkerProvider
    get() = UnsafeSilentMarkerProvider
