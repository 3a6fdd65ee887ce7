package jetbrains.charisma.persistent

import jetbrains.exodus.entitystore.Entity

/**
 * What a [Transaction] shows: its id, when it was made and by whom.
 */
interface ITransactionDto {
    val id: String
    val timestamp: Long
    val authorId: String
}

/**
 * A transaction as a recorded event entity gives it: the event's id, its "timestamp" property and its "author" link.
 */
class EventBasedTransactionDto(private val event: Entity) : ITransactionDto {
    override val id: String get() = event.toIdString()
    override val timestamp: Long get() = event.getProperty("timestamp") as Long
    override val authorId: String get() = event.getLink("author")!!.toIdString()
}
