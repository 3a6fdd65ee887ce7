package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.metadata.readOnlyDelegate
import kotlinx.dnq.XdEntity

/**
 * A user input option that stands for a stored entity: its id is the entity's id.
 */
open class EntityUserInputOption(@get:JsonIgnore val xdEntity: XdEntity, private val value: String) : UserInputOption() {
    override val id: String by readOnlyDelegate { xdEntity.xdId }
    override val presentation: String by readOnlyDelegate { value }
}
