package jetbrains.charisma.persistent.visibility

import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity

/**
 * Who may see an entity (an issue, a comment, an attachment): everybody, or only some users and groups.
 */
@RestPublic
abstract class Visibility : DatabaseEntity()
