package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.localizer
import kotlin.properties.ReadOnlyProperty

/**
 * An object whose properties are messages, each given as a function that localizes its key when
 * called.
 */
interface LocalizationMessagesContainer

/**
 * The message in the current user's locale.
 */
fun localize0(key: String) =
    ReadOnlyProperty<LocalizationMessagesContainer, () -> String> { _, _ -> { localizer.localizedMsg(key) } }

fun localize1(key: String) =
    ReadOnlyProperty<LocalizationMessagesContainer, (Any) -> String> { _, _ -> { arg -> localizer.localizedMsg(key, arg) } }

/**
 * The message in the server's locale.
 */
fun localizeInServer0(key: String) =
    ReadOnlyProperty<LocalizationMessagesContainer, () -> String> { _, _ -> { localizer.localizedMsgInServerLocale(key) } }

fun localizeInServer1(key: String) =
    ReadOnlyProperty<LocalizationMessagesContainer, (Any?) -> String> { _, _ -> { arg -> localizer.localizedMsgInServerLocale(key, arg) } }
