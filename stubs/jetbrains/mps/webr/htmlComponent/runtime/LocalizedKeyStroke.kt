// Stands in for the old web framework's keystroke model (outside code), written from this project's callers.
package jetbrains.mps.webr.htmlComponent.runtime

interface IKeyStroke {
    val name: String
}

/**
 * A named shortcut with its key bindings, in order of preference; its description is found by
 * its localization id.
 */
open class LocalizedKeyStroke : IKeyStroke {
    override lateinit var name: String
    var localizationId: String? = null
    private var mappingList: MutableList<KeyStrokeMapping>? = null

    val description: String?
        get() = localizationId

    /** The bindings; none until the first is set. */
    fun getMappings(): MutableList<KeyStrokeMapping>? = mappingList

    fun setMappings(mappings: MutableList<KeyStrokeMapping>?) {
        mappingList = mappings
    }

    var mappings: List<KeyStrokeMapping>
        @JvmName("mappingList") get() = mappingList.orEmpty()
        @JvmName("mappingList") set(value) {
            mappingList = value as? MutableList<KeyStrokeMapping> ?: value.toMutableList()
        }
}
