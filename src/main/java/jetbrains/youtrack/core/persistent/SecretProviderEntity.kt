package jetbrains.youtrack.core.persistent

/**
 * An entity with a secret of its own, added to the signature of links to it.
 */
interface SecretProviderEntity {
    val secret: String
}
