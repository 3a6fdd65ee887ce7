/*
 * Declares attaching to a project plus a thread-local toggle for disabling it.
 */
package jetbrains.charisma.persistence.customfields

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.core.persistent.issue.XdProject

interface AutoAttachHandler {
    fun attach(project: XdProject)
    val disabled: ThreadLocalToggle
}
