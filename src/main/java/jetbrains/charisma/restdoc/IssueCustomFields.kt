/*
 * Exposes the Issue.customFields property reference as a top-level value for reuse.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val issueCustomFields = Issue::customFields
