package jetbrains.youtrack.core.security

/**
 * What a user asks to do with an entity. The *_NOT_OWN kinds are updates and deletions of entities
 * that another user owns.
 */
enum class Operation {
    READ,
    READ_BASIC,
    CREATE,
    UPDATE,
    UPDATE_NOT_OWN,
    PRIVATE_UPDATE,
    DELETE,
    DELETE_NOT_OWN,
    UPDATE_WATCHES,
    VIEW_WATCHERS,
    LINK;

    fun isRead() = this == READ || this == READ_BASIC
}

fun isRead(operation: Operation) = operation.isRead()
