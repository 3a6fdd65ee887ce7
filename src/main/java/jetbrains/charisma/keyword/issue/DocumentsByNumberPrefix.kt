package jetbrains.charisma.keyword.issue

import jetbrains.exodus.query.PropertyEqual
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.query
import kotlinx.dnq.query.size
import kotlinx.dnq.query.union

private const val NUMBER_IN_PROJECT = "numberInProject"

fun getIssuesByNumberPrefix(project: XdProject, prefix: Long): XdQuery<XdIssue> =
        getDocumentsByNumberPrefix(project, prefix, project.issues)

/**
 * The documents of the project whose number begins with the digits of the prefix: 12 gives 12, then 120..129,
 * 1200..1299 and so on while the numbers do not exceed the count of the documents.
 */
fun <T : XdEntity> getDocumentsByNumberPrefix(project: XdProject, prefix: Long, documents: XdQuery<T>): XdQuery<T> {
    val count = documents.size()
    var result = documents.query(PropertyEqual(NUMBER_IN_PROJECT, prefix))
    var n = prefix
    var add = 1L
    while (true) {
        n *= 10
        add *= 10
        if (n > count) return result
        result = result.union(documents.query(PropertyRange(NUMBER_IN_PROJECT, n, n + add - 1)))
    }
}
