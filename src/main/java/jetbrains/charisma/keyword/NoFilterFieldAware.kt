package jetbrains.charisma.keyword

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * A plain stand-in for the kinds of filter fields that other modules serve (custom fields, board sprints), which this
 * module does not hold: it knows no field of its kind, so it finds, lists and stores none.
 */
class NoFilterFieldAware(override val typeWildCard: String) : FilterFieldAware {
    override fun find(id: String): IField? = null

    override fun getAccessibleFilterFields(user: XdUser, types: Set<String>, includeNonFilterFields: Boolean): Iterable<IField> = emptyList()

    override fun getFilterField(entity: Entity, linkName: String): IField? = null

    override fun setFilterField(entity: Entity, linkName: String, field: IField?) {}

    override fun matches(field: IField) = false

    override fun wrap(field: IField): FilterField = throw IllegalArgumentException("No field of kind $typeWildCard: $field")
}

@Configuration(proxyBeanMethods = false)
class NoFilterFieldAwareConfiguration {
    @Bean(name = ["customFilterFieldAware"])
    fun custom() = NoFilterFieldAware("custom")

    @Bean(name = ["boardSprintFilterFieldAware"])
    fun boardSprint() = NoFilterFieldAware("board")
}
