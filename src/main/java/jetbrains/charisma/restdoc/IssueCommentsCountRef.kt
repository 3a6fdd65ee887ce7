package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue
import kotlin.reflect.KProperty1

/**
 * Delegates every KProperty1 member to Issue::commentsCount, so it reads that Int property
 * read-only.
 */
internal object IssueCommentsCountRef : KProperty1<Issue, Int> by Issue::commentsCount
