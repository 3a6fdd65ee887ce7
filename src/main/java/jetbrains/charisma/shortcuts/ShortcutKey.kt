package jetbrains.charisma.shortcuts

data class KeyKt(
        val shift: Boolean = false,
        val ctrl: Boolean = false,
        val alt: Boolean = false,
        val cmd: Boolean = false,
        val button: Pair<String, Int>? = null,
        val macName: String? = null
) {
    /**
     * Stores the button as (name, keyCode), with every modifier false.
     */
    constructor(keyCode: Int, name: String, macName: String?) : this(button = Pair<String, Int>(name, keyCode), macName = macName)
}
