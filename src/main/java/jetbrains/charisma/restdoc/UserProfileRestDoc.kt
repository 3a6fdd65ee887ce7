/*
 * Subclasses GapDocContainer, passing UserProfileDocBuilder to its constructor and adding nothing
 * else.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UserProfileRestDoc : GapDocContainer(UserProfileDocBuilder)
