package jetbrains.youtrack.refactoring

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueKey
import jetbrains.youtrack.core.persistent.issue.XdProject

/**
 * An issue or a former issue key of a project, with the number it holds in the project.
 */
interface IssueNumberContainer {
    var number: Long

    val entityType: String
}

class IssueContainer(private val issue: XdIssue) : IssueNumberContainer {
    override var number: Long by issue::numberInProject

    override val entityType: String get() = XdIssue.entityType
}

class IssueKeyContainer(private val issueKey: XdIssueKey) : IssueNumberContainer {
    override var number: Long by issueKey::numberInProject

    override val entityType: String get() = XdIssueKey.entityType
}

/**
 * The issues and issue keys of the project numbered fromNumber or above, in the order of their numbers.
 */
class IssueNumberContainerIterable(val project: XdProject, val fromNumber: Long) : Iterable<IssueNumberContainer> {
    override fun iterator(): Iterator<IssueNumberContainer> = IssueNumberContainerIterableIterator(this)
}
