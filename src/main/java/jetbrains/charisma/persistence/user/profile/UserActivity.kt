/*
 * Empty marker type for the activity values keyed under a user.
 */
package jetbrains.charisma.persistence.user.profile

@Suppress("unused")
interface UserActivity
