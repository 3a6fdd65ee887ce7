package jetbrains.charisma.persistent.visibility

import jetbrains.youtrack.api.rest.RestPublic

/**
 * The entity is visible to everybody who can see its container; it has no attributes of its own.
 */
@RestPublic
open class UnlimitedVisibility : Visibility()
