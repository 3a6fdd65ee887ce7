/*
 * Adds to XdUser the child list of comment templates, paired with the template's owner parent
 * link.
 */
@file:JvmName("XdCommentTemplateKt")

package jetbrains.youtrack.persistent.comment

import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.xdChildren0_N

val XdUser.commentTemplates: XdMutableQuery<XdCommentTemplate> by xdChildren0_N(XdCommentTemplate::owner)
