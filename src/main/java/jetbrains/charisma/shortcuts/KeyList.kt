/*
 * Maps the key names used in shortcuts to browser key codes and back, and builds KeyKt constants
 * for the common keys by looking their names up in that map.
 */
package jetbrains.charisma.shortcuts

/**
 * The keys that shortcuts name, with their browser key codes.
 */
object KeyList {
    /**
     * Digits and letters take their own character codes, so "7" is 55 and "A" is 65; function keys
     * are 111 plus their number, so "F1" is 112 and "F12" is 123.
     */
    val mapping: Map<String, Int> = mapOf(
            "Backspace" to 8, "Tab" to 9, "Enter" to 13, "Esc" to 27, "Space" to 32, "End" to 35, "Home" to 36,
            "Left" to 37, "Up" to 38, "Right" to 39, "Down" to 40, "Insert" to 45, "Delete" to 46,
            ";" to 186, "=" to 187, "," to 188, "-" to 189, "." to 190, "/" to 191, "`" to 192,
            "[" to 219, "\\" to 220, "]" to 221, "'" to 222
    ) + (('0'..'9') + ('A'..'Z')).associate { it.toString() to it.code } + (1..12).associate { "F$it" to 111 + it }

    /** Key names by code; Firefox's own codes for "=", "-" and the keypad "+" included. */
    val reverseMapping: Map<Int, String> = mapping.entries.associate { (name, code) -> code to name } +
            mapOf(61 to "=", 107 to "+", 173 to "-")

    /**
     * These are built during object initialisation and read mapping, so they must stay declared
     * after it.
     */
    val ENTER = key("Enter")
    val ESC = key("Esc")
    val INSERT = key("Insert")
    val LEFT = key("Left")
    val RIGHT = key("Right")
    val UP = key("Up")
    val DOWN = key("Down")
    val HOME = key("Home")
    val END = key("End")
    val TAB = key("Tab")
    val SPACE = key("Space")
    val BACKSPACE = key("Backspace")
    val DELETE = key("Delete")

    private fun key(name: String) = KeyKt(mapping.getValue(name), name)
}
