/*
 * Adds links to user groups: the attachments and comments whose permittedGroup points at the
 * group, seen from the group's side, and an optional icon file.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.XdPersistentFile
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N

/**
 * CLEAR on both sides means deleting either the group or the attachment only drops the link
 * between them.
 */
val XdUserGroup.securedAttachments: XdMutableQuery<XdIssueAttachment>
    by xdLink0_N(XdIssueAttachment::permittedGroup,
                 onTargetDelete = OnDeletePolicy.CLEAR,
                 onDelete = OnDeletePolicy.CLEAR)

val XdUserGroup.securedComments: XdMutableQuery<XdBaseIssueComment>
    by xdLink0_N(XdBaseIssueComment::permittedGroup,
                 onTargetDelete = OnDeletePolicy.CLEAR,
                 onDelete = OnDeletePolicy.CLEAR)

var XdUserGroup.icon: XdPersistentFile? by xdLink0_1(XdPersistentFile)

/**
 * The group's own icon file; null when it has none.
 */
@JvmName("getIconOf")
fun getIcon(group: XdUserGroup): XdPersistentFile? = group.icon
