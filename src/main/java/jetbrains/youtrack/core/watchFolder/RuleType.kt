package jetbrains.youtrack.core.watchFolder

/**
 * The watch rule types stand once, in core.watch.
 */
typealias RuleType = jetbrains.youtrack.core.watch.RuleType
