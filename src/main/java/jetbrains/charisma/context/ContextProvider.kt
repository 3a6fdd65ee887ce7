/*
 * Keeps one Context per thread in a ThreadLocal and falls back to a shared StatelessContext when
 * none is set. It also registers as the global SecurityContext provider, so security reads and
 * writes go to the current thread's context, and Dummy is used when there is none. resetContext
 * replaces the thread's context with whatever reset() returns, and a null result falls back to the
 * default.
 */
package jetbrains.charisma.context

import jetbrains.gap.resource.DummySecurityContext
import jetbrains.gap.resource.GlobalSecurityContextProvider
import jetbrains.gap.resource.SecurityContext

object ContextProvider {

    private val DEFAULT_CONTEXT: Context = StatelessContext()

    val context: Context
        get() = currentContext.get() ?: DEFAULT_CONTEXT

    private val currentContext = ThreadLocal<Context>()

    init {
        SecurityContext.setProvider(object : GlobalSecurityContextProvider {
            override fun get(): SecurityContext {
                return currentContext.get()?.securityContext ?: DummySecurityContext
            }

            override fun set(context: SecurityContext) {
                // With no context set on this thread, the assignment is silently skipped.
                currentContext.get()?.securityContext = context
            }
        })
    }

    fun resetContext() {
        this.currentContext.get()?.let {
            this.currentContext.set(it.reset())
        }
    }

    fun setContext(newContext: Context?) {
        currentContext.set(newContext)
    }

    fun unsetContext() {
        currentContext.remove()
    }
}
