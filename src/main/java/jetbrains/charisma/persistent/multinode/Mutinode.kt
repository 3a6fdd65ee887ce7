/*
 * Gates code on a multi-node mode and on whether the node's environment is primary or secondary.
 * The mode is on only when a JVM system property is set to true. Environment.isSecondary returns
 * false as shown, and the store and global variants delegate to it, so every environment reports
 * itself primary. As a result, primary and ifPrimary act whenever the mode is on, while secondary
 * and ifSecondary do not. The block helpers run an action, and the inline extensions return either
 * the transformed receiver or the receiver unchanged.
 */
package jetbrains.charisma.persistent.multinode

import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.exodus.env.Environment
import jetbrains.youtrack.core.persistent.persistentDataEnvironment

const val MULTINODE_ENABLED_PROPERTY = "jetbrains.charisma.persistent.multinode"

/**
 * The property is read again through Boolean.getBoolean on every access, so a missing property or
 * any value other than "true" (ignoring case) gives false.
 */
val multiNodeEnabled: Boolean
    get() = java.lang.Boolean.getBoolean(MULTINODE_ENABLED_PROPERTY)

// Every environment is currently treated as primary
@MultiNodeDsl
val Environment.isSecondary: Boolean
    get() = false

@MultiNodeDsl
val PersistentEntityStore.isSecondary: Boolean
    get() = environment.isSecondary

@MultiNodeDsl
val isSecondary: Boolean
    get() = persistentDataEnvironment.isSecondary

@MultiNodeDsl
val Environment.isPrimary: Boolean
    get() = !isSecondary

@MultiNodeDsl
val PersistentEntityStore.isPrimary: Boolean
    get() = !isSecondary

@MultiNodeDsl
val isPrimary: Boolean
    get() = !isSecondary

@MultiNodeDsl
fun multinode(action: () -> Unit) {
    if (multiNodeEnabled) {
        action()
    }
}

@MultiNodeDsl
fun primary(action: () -> Unit) {
    multinode {
        if (isPrimary) {
            action()
        }
    }
}

@MultiNodeDsl
fun secondary(action: () -> Unit) {
    multinode {
        if (isSecondary) {
            action()
        }
    }
}

/**
 * Inline, so the lambda is not allocated; for example, 5.ifMultiNode { it * 2 } gives 10 when the
 * mode is on and 5 when it is off.
 */
@MultiNodeDsl
inline fun <T> T.ifMultiNode(transform: (T) -> T): T {
    return if (multiNodeEnabled)
        transform(this)
    else
        this
}

@MultiNodeDsl
inline fun <T> T.ifPrimary(transform: (T) -> T): T {
    return if (multiNodeEnabled && isPrimary)
        transform(this)
    else
        this
}

@MultiNodeDsl
inline fun <T> T.ifSecondary(transform: (T) -> T): T {
    return if (multiNodeEnabled && isSecondary)
        transform(this)
    else
        this
}
