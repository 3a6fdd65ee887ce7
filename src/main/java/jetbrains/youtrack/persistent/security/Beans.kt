/*
 * Top-level properties that resolve security beans lazily through ServiceLocator, and
 * getTagSecurity exposes one of them to Java under the name tagSecurity.
 */
package jetbrains.youtrack.persistent.security

import jetbrains.youtrack.spring.runtime.ServiceLocator

val tagSecurity: TagSecurity by ServiceLocator
val savedQuerySecurity: SavedQuerySecurity by ServiceLocator
val draftIssueCommentSecurity: DraftIssueCommentSecurity by ServiceLocator
val projectSecurity: ProjectSecurity by ServiceLocator

@JvmName("tagSecurity")
fun getTagSecurity(): TagSecurity = tagSecurity
