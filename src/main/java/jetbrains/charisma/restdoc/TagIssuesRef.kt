/*
 * Member reference to Tag's issues, not tied to any tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag

val TagIssuesRef = Tag::issues
