/*
 * A JSON model of a shortcut set: a title and named shortcuts. Each variant holds an optional key
 * stroke plus optional OS and browser name lists. The annotations fix the order of properties in
 * the output.
 */
package jetbrains.charisma.shortcuts

import com.fasterxml.jackson.annotation.JsonPropertyOrder

@JsonPropertyOrder("title", "shortcuts")
class Shortcuts {
    lateinit var title: String
    lateinit var shortcuts: List<Shortcut>

    @JsonPropertyOrder("name", "variants")
    class Shortcut {
        lateinit var name: String
        var variants: List<Variant> = emptyList()
    }

    @JsonPropertyOrder("keyStroke", "os", "browser")
    class Variant {
        var keyStroke: KeyStroke? = null
        var os: List<String>? = null
        var browser: List<String>? = null
    }

    @JsonPropertyOrder("alt", "ctrl", "meta", "shift", "keyCode", "name", "macName")
    class KeyStroke {
        var alt = false
        var ctrl = false
        var meta = false
        var shift = false
        /**
         * A keyCode of 0 makes the decoder ignore name and macName.
         */
        var keyCode = 0
        var name: String? = null
        var macName: String? = null
    }
}
