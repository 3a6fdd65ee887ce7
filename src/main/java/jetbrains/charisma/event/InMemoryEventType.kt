/*
 * Kinds of change recorded per target in InMemoryTransactionEventsData.
 */
package jetbrains.charisma.event

enum class InMemoryEventType {
    ADD,
    REMOVE,
    MODIFY,
    MODIFY_PROPERTY,
    MODIFY_LINK,
    MODIFY_STUB,
    RESTORE
}
