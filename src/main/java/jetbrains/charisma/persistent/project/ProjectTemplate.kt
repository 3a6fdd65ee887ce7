/*
 * Describes a project template: it can be found by name, may refuse creation through
 * assertCanCreate, and supplies a ProjectBuilder.
 */
package jetbrains.charisma.persistent.project

interface ProjectTemplate {
    val name: String
    val description: String
    val templateId: String
    val visible: Boolean
        get() = true

    fun assertCanCreate() {
        // do nothing by default
    }

    fun matches(name: String): Boolean
    val ordinal: Int
    val projectBuilder: ProjectBuilder
}
