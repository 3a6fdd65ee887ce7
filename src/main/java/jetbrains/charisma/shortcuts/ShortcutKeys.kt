/*
 * Builds LocalizedKeyStroke definitions. newKeyStroke creates a stroke, sets its localization id
 * and runs a configuration block on it. Each bind call adds one KeyStrokeMapping for a single OS
 * and a single browser.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.Key
import jetbrains.mps.webr.htmlComponent.runtime.KeyCode
import jetbrains.mps.webr.htmlComponent.runtime.KeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.KeyType
import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

/**
 * Presets that each set only one modifier flag on KeyKt.
 */
internal val SHIFT = KeyKt(shift = true)
internal val CTRL = KeyKt(ctrl = true)
internal val CMD = KeyKt(cmd = true)
internal val ALT = KeyKt(alt = true)

internal fun newKeyStroke(id: String, fn: LocalizedKeyStroke.() -> Unit): LocalizedKeyStroke {
    val stroke = LocalizedKeyStroke()
    stroke.localizationId = id
    stroke.fn()
    return stroke
}

/**
 * Resolves the key by its name in KeyList.mapping. An unknown name throws IllegalStateException
 * with no message.
 */
internal fun LocalizedKeyStroke.bind(os: UserOS? = null,
                                     browser: UserBrowser? = null,
                                     key: String) {
    bind(os, browser) {
        val keyCode = KeyList.mapping[key] ?: throw IllegalStateException()
        KeyKt(keyCode, key)
    }
}

internal fun LocalizedKeyStroke.bind(os: UserOS? = null,
                                     browser: UserBrowser? = null,
                                     key: () -> KeyKt) {
    // Keeps the stroke's existing mappings list, or creates an empty one and passes it to
    // setMappings first, so that repeated bind calls add to one list.
    val mappings = getMappings() ?: arrayListOf<KeyStrokeMapping>().also {
        setMappings(it)
    }
    mappings.add(KeyStrokeMapping().also { mapping ->
        mapping.browsers = listOf(browser)
        mapping.oses = listOf(os)
        mapping.key = key().let { bindingKey ->
            Key().apply {
                ctrl = bindingKey.ctrl.asKeyType()
                // The KeyKt cmd flag is stored in the Key meta flag.
                meta = bindingKey.cmd.asKeyType()
                shift = bindingKey.shift.asKeyType()
                alt = bindingKey.alt.asKeyType()
                KeyCode().apply {
                    val button = bindingKey.button
                    // The button must be set; otherwise this throws.
                    code = button!!.second
                    // The button is a pair: its second part is the key code and its first part is
                    // the display name.
                    name = button.first
                    macName = bindingKey.macName
                }.also { keyCode = it }
            }
        }
    })
}

/**
 * Converts true to KeyType.TRUE and false to KeyType.FALSE, the same mapping decodeKeyType uses.
 */
internal fun Boolean.asKeyType(): KeyType = if (this) KeyType.TRUE else KeyType.FALSE
