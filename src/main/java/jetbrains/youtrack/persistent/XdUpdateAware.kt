/*
 * Contract for entities recording created and updated values plus the updating user.
 */
package jetbrains.youtrack.persistent

import jetbrains.youtrack.core.persistent.user.XdUser

interface XdUpdateAware {

    var updated: Long
    var updatedBy: XdUser

    var created: Long
}
