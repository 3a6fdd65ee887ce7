/*
 * Exposes the issues property of SavedQuery as a property reference visible throughout this
 * module.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.SavedQuery

internal val IssuesProperty = SavedQuery::issues
