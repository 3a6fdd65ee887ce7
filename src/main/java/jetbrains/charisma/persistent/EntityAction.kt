/*
 * Publishes a plugin entity action, bound to a target entity and a project, as a REST resource:
 * read-only properties describe the action, and writable properties let a client run it. A client
 * supplies userInput and sets executing to true. updateFrom applies userInput before executing, so
 * the executing setter already sees the chosen input. Suggested inputs come from the parametrized
 * action field that matches the action's name, filtered by the request's prefix and limited by
 * $top.
 */
package jetbrains.charisma.persistent

import com.fasterxml.jackson.annotation.JsonIgnore

import javax.ws.rs.BadRequestException
import javax.ws.rs.NotFoundException

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.parametrizedActionValuesProvider
import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.heldesk.projectReportersProvider
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.spring.controller.BaseApplication

import kotlin.reflect.KProperty
import kotlin.reflect.KProperty1

import kotlinx.dnq.XdEntity

open class EntityAction(
        @get:JsonIgnore val action: jetbrains.youtrack.api.plugin.action.EntityAction? = null,
        @get:JsonIgnore val target: DatabaseEntity? = null,
        @get:JsonIgnore val project: XdProject? = null
) : SingletonEntity() {

    /**
     * The resource id is the action's name, so an EntityAction built without an action cannot be
     * identified.
     */
    override val id: String get() = action!!.name

    open val name: String? by readOnlyDelegate { action!!.name }
    open val description: String? by readOnlyDelegate { action!!.description }

    @RestInternal
    open val messages: List<String> by readOnlyDelegate { GapContext.getValue().getMessages(target?.entity as TransientEntity) }

    // Always reads as false; setting it to true executes the action on the target
    var executing: Boolean by delegate {
        object : PropertyDelegate<EntityAction, Boolean>() {
            override fun getValue(thisRef: EntityAction, property: KProperty<*>) = false

            override fun setValue(thisRef: EntityAction, property: KProperty<*>, value: Boolean) {
                // The getter always returns false, so this check reduces to whether true was
                // written, and every write of true runs the action again.
                if (value && !thisRef.executing) {
                    val action = thisRef.action!!
                    val project = thisRef.project!!
                    val target = this@EntityAction.target?.xdEntity!!
                    val parameter = thisRef.userInput
                    // An action that declares user input but receives none is rejected with a 400
                    // rather than run without it.
                    if (action.userInputDeclaration != null && parameter == null) {
                        throw BadRequestException("User Input is required")
                    } else if (parameter != null) {
                        // The submitted option is resolved against the category field named after
                        // the action; with no such field the request ends in a 404.
                        val parametrizedActionField = BaseField.findCategoryField(action.name, parametrizedActionFieldPredicateProvider.predicate)
                                ?: throw NotFoundException()
                        // When the option does not provide a presentation, its id is used as the
                        // search text instead.
                        val presentation = if (parameter.provides(UserInputOption::presentation)) parameter.presentation else parameter.id
                        // The id is passed only when the option provides one, so an option given
                        // by presentation alone is looked up by text within this single project.
                        val userInputValue = parametrizedActionValuesProvider.findValue(
                                presentation = presentation ?: parameter.id,
                                id = if (parameter.provides(UserInputOption::id)) parameter.id else null,
                                field = parametrizedActionField,
                                projects = listOf(project),
                                predicate = IsAccessiblePredicate
                        )
                        action.execute(target, project, userInputValue)
                    } else {
                        action.execute(target, project = project)
                    }
                }
            }
        }
    }
    open val userInputType: String? by readOnlyDelegate { action!!.userInputDeclaration?.getType() }
    open val userInputDescription: String? by readOnlyDelegate { action!!.userInputDeclaration?.getDescription() }
    open var userInput: UserInputOption? by nullableDelegate<UserInputOption>()

    private val top: Int
        get() {
            // A missing or non-positive $top falls back to 10, so $top=0 yields 10 options and
            // $top=25 yields 25.
            val top = BaseApplication.getRequest()?.getParameter("\$top")?.toInt()
            return if (top != null && top > 0) top else 10
        }

    private val prefix: String
        get() = BaseApplication.getRequest()?.getParameter("prefix").orEmpty()

    /**
     * Yields an empty list when the action, its matching field or the project is missing.
     */
    open val userInputOptions: Iterable<UserInputOption> by readOnlyDelegate {
        action?.name?.let {
            val actionName = it
            BaseField.findCategoryField(actionName, parametrizedActionFieldPredicateProvider.predicate)?.let { field ->
                val project = this@EntityAction.project
                if (project != null) {
                    parametrizedActionValuesProvider.getSuggestValues(
                            field = field,
                            prefix = prefix,
                            projects = listOf(project),
                            predicate = IsAccessiblePredicate
                    ).map { (value, presentation) ->
                        val fieldValue = value.fieldValue
                        // Entity-backed values keep their entity, while any other value becomes an
                        // option carrying only its presentation text.
                        if (fieldValue is XdEntity) {
                            EntityUserInputOption(fieldValue, presentation)
                        } else
                            PrimitiveUserInputOption(presentation)
                    }.take(top).asIterable()
                } else
                    null
            }
        } ?: emptyList()
    }.resource(IterableValueResourceFactory())

    override fun updateFrom(that: jetbrains.gap.resource.Entity) {
        // userInput must be applied first, because applying executing may run the action, which
        // reads userInput.
        apply(that, EntityAction::userInput)
        apply(that, EntityAction::executing)
    }

    override fun canUpdateProperty(property: KProperty1<*, *>): Boolean {
        // executing is writable only when the target permits updates, and it is never writable
        // without a target.
        return if (property == EntityAction::executing) {
            target?.canUpdate() ?: false
        } else
            super.canUpdateProperty(property)
    }

    override fun isAccessible(): Boolean {
        // Users who are reporters in the project cannot access the action.
        return !projectReportersProvider.isReporter(loggedInUser, project)
    }
}
