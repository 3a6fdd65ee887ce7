package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Link

/**
 * A link to an entity of the tracker. It is shown as a link when navigable, as bold text when only accessible,
 * and as bare text otherwise.
 */
abstract class EntityLink : Link() {
    open val accessible: Boolean = false

    open val navigable: Boolean = false

    /**
     * The attributes of the written tag: href, title and the entity's data- attributes.
     */
    abstract val attributesMap: Map<String, String>
}
