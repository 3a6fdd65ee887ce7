package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

/**
 * Common fields for documents that belong to a project and have a reporter.
 */
interface XdProjectDocument {
    var project: XdProject
    var reporter: XdUser
    var summary: String?
    var description: String?
}
