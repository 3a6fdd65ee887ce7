package jetbrains.charisma.persistent

import jetbrains.charisma.context.ContextProvider
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.youtrack.api.webr.transactionalInScope
import jetbrains.youtrack.spring.controller.BeanContainer
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <T> BeanContainer.gapTransactionalInScope(action: (TransientStoreSession) -> T): T =
    try {
        // A fresh context per call, so values cached through gapContextLazy live only within this
        // scope.
        val context = GapContext()
        ContextProvider.setContext(context)
        transactionalInScope(this, action)
    } finally {
        // Runs even if the action throws, so the thread never keeps this context afterwards.
        ContextProvider.unsetContext()
    }

/**
 * A delegate that caches the provided value per request in the current GapContext,
 * without requiring a context parameter
 */
fun <R, T> R.gapContextLazy(
    key: Any? = null,
    provider: (R) -> T
) = object : ReadOnlyProperty<R, T> {
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        // The cache key is the delegate itself unless one is given, so each property computes once
        // per context; equal keys share one value.
        val context = GapContext.getValue()
        @Suppress("UNCHECKED_CAST")
        return context.perRequestData.getOrPut(key ?: this) {
            provider(thisRef)
        } as T
    }
}

/**
 * Nullable version of [gapContextLazy]
 * It returns null if there is no GapContext in the stack
 */
fun <R, T> R.gapContextLazyNullable(
    key: Any? = null,
    provider: (R) -> T
) = object : ReadOnlyProperty<R, T?> {
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        // Without a GapContext the provider is never called and nothing is cached.
        val context = ContextProvider.getContext() as? GapContext ?: return null
        @Suppress("UNCHECKED_CAST")
        return context.perRequestData.getOrPut(key ?: this) {
            provider(thisRef)
        } as T
    }
}
