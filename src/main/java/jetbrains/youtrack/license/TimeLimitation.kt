package jetbrains.youtrack.license

/**
 * A limitation whose values are instants in milliseconds, such as the license expiration date.
 */
class TimeLimitation(title: String?, current: Long, max: Long, noMaxValue: Long) : Limitation(title, current, max, noMaxValue)
