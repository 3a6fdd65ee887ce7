package jetbrains.youtrack.api.application

/**
 * A switch that is on or off for the current thread only.
 */
interface ThreadLocalToggle {
    val isOn: Boolean

    fun on()

    fun off()
}

/**
 * Runs the action with every toggle on for this thread, and turns them off again afterwards, last one first.
 */
fun <T> runWith(vararg toggles: ThreadLocalToggle, action: () -> T): T {
    val turnedOn = ArrayList<ThreadLocalToggle>(toggles.size)
    try {
        toggles.forEach {
            it.on()
            turnedOn.add(it)
        }
        return action()
    } finally {
        turnedOn.asReversed().forEach { it.off() }
    }
}

/**
 * A toggle kept as a flag of the current thread.
 */
class ThreadLocalFlag : ThreadLocalToggle {
    private val flag = ThreadLocal<Boolean>()

    override val isOn: Boolean
        get() = flag.get() == true

    override fun on() {
        flag.set(true)
    }

    override fun off() {
        flag.remove()
    }
}
