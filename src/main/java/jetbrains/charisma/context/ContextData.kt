package jetbrains.charisma.context

/**
 * A piece of data a context keeps for an entity, e.g. a reorder.
 */
interface ContextData
