/*
 * Contract for producing new XdUserData instances.
 */
package jetbrains.youtrack.persistent

interface UserDataFactory {
    fun createUserData(): XdUserData
}
