/*
 * Top-level property reference to Issue.created, usable as a reflective handle elsewhere.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.Issue

val issueCreated = Issue::created
