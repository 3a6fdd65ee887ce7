/*
 * Unbound member reference to Tag's id, tied to no tag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag

val TagIdRef = Tag::id
