package jetbrains.youtrack.api.plugin.action

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity

/**
 * An action that a user can run on an entity, possibly with one input value.
 */
interface EntityAction {
    val name: String
    val description: String?
    val userInputDeclaration: UserInputDeclaration?

    fun execute(target: XdEntity, project: XdProject, userInput: Any? = null)
}

/**
 * The kind and the description of the input an action asks for.
 */
interface UserInputDeclaration {
    fun getType(): String?

    fun getDescription(): String?
}
