/*
 * Exposes the query property of SavedQuery as a property reference visible throughout this module.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.SavedQuery

internal val SavedQueryQueryProperty = SavedQuery::query
