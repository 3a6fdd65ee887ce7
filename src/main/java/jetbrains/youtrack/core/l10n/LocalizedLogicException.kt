package jetbrains.youtrack.core.l10n

import jetbrains.youtrack.core.LogicException

/**
 * A message key with its arguments, localized when it is shown.
 */
class LocalizationObject(val key: String, vararg val args: Any?) {
    fun localize(): String = localizer.localizedMsg(key, *args)
}

class LocalizedLogicException(val localizationObject: LocalizationObject) : LogicException(localizationObject.localize())
