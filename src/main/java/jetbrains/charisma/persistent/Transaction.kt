/*
 * A resource entity exposing the id, timestamp and author id of a wrapped transaction DTO; reading
 * any of them without a DTO throws.
 */
package jetbrains.charisma.persistent

import jetbrains.gap.resource.Entity

open class Transaction(private val _dto: ITransactionDto? = null) : Entity() {
    override val id: String
        get() = dto.id

    val timestamp: Long
        get() = dto.timestamp

    val authorId: String
        get() = dto.authorId

    private val dto: ITransactionDto
        get() = _dto ?: throw RuntimeException("Not initialised")

    override fun isAccessible(): Boolean = true
}
