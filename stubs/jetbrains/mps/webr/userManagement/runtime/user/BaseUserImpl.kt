// Stands in for the old web framework's persistent class of the BaseUser entity type (outside code), written from this project's callers.
package jetbrains.mps.webr.userManagement.runtime.user

/** The legacy class of the "BaseUser" entity type; its data is read through XdBaseUser. */
open class BaseUserImpl
