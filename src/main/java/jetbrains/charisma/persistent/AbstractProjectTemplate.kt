package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

/**
 * A representation of the project template.
 */
abstract class AbstractProjectTemplate : Entity() {
    /**
     * The name of the template.
     */
    abstract val name: String

    /**
     * The description of the template.
     */
    abstract val description: String

    /**
     * The short name of the template.
     */
    open val shortName: String get() = id
}
