/*
 * Exposes the readSharingSettings property of SavedQuery as a module-internal property reference.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.SavedQuery

internal val SavedQueryReadSharingSettingsProperty = SavedQuery::readSharingSettings
