package jetbrains.youtrack.api.application

private object RuleEngineDisabled : ThreadLocalToggle {
    private val ignoreThread = ThreadLocal<Boolean>()

    override val isOn: Boolean
        get() = ignoreThread.get() == true

    override fun on() {
        ignoreThread.set(true)
    }

    override fun off() {
        ignoreThread.remove()
    }
}

/**
 * Turned on for a thread whose changes the rules must not react to.
 */
val ruleEngineDisabled: ThreadLocalToggle = RuleEngineDisabled

val ruleEngine: RuleEngine = RuleEngine { ruleEngineDisabled.isOn }
