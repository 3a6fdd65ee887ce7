package jetbrains.youtrack.api.application

/**
 * Turned on for a thread whose changes the rules must not react to.
 */
val ruleEngineDisabled: ThreadLocalToggle = ThreadLocalFlag()

val ruleEngine: RuleEngine = RuleEngine { ruleEngineDisabled.isOn }
