/*
 * Models a keyboard shortcut as modifier flags plus an optional key name and code. The plus
 * operators merge two shortcuts, or add a key named by string or code, looking up the missing half
 * in KeyList.
 */
package jetbrains.charisma.shortcuts

data class KeyKt(
        val shift: Boolean = false,
        val ctrl: Boolean = false,
        val alt: Boolean = false,
        val cmd: Boolean = false,
        val button: Pair<String, Int>? = null,
        val macName: String? = null
) {
    constructor(keyCode: Int, name: String, macName: String? = null) : this(button = Pair<String, Int>(name, keyCode), macName = macName)
}

/** The modifiers of both; the button of [other] if it has one. */
operator fun KeyKt.plus(other: KeyKt) = KeyKt(shift || other.shift, ctrl || other.ctrl, alt || other.alt, cmd || other.cmd,
        other.button ?: button, other.macName ?: macName)

/**
 * getValue throws when the name is absent from KeyList.mapping.
 */
operator fun KeyKt.plus(key: String) = this + KeyKt(KeyList.mapping.getValue(key), key)

/**
 * getValue throws when the code is absent from KeyList.reverseMapping.
 */
operator fun KeyKt.plus(keyCode: Int) = this + KeyKt(keyCode, KeyList.reverseMapping.getValue(keyCode))
