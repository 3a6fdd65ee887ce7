/*
 * Exposes the untagOnResolve property of Tag as a module-internal property reference.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.issueFolders.Tag

internal val TagUntagOnResolveProperty = Tag::untagOnResolve
