/*
 * Unbound member reference to Tag's color; holds no tag's value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag

val TagColorRef = Tag::color
