package jetbrains.youtrack.core.configuration

import jetbrains.youtrack.spring.controller.WebLocalScope

/**
 * Reads a start-up setting: a system property of that name, else the servlet init parameter.
 */
object ParameterLoader {
    fun load(key: String): String? =
        System.getProperty(key) ?: WebLocalScope.getContainer().getContext().getInitParameter(key)
}

/**
 * A whole number setting; the default stands when it is not set or is no number.
 */
class IntParameter(val key: String, val default: Int) {
    val value: Int
        get() = ParameterLoader.load(key)?.trim()?.toIntOrNull() ?: default

    companion object {
        fun fromConfig(key: String, default: Int) = IntParameter(key, default)
    }
}
