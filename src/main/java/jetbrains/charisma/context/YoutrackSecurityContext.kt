/*
 * Set the current thread context's security context, or run an action with it swapped and restored
 * in finally, even if the action throws.
 */
package jetbrains.charisma.context

import jetbrains.gap.resource.SecurityContext

fun setSecurityContext(context: SecurityContext?) {
    ContextProvider.context.securityContext = context
}

inline fun <T> withSecurityContext(context: SecurityContext?, action: () -> T): T {
    val youtrackContext = ContextProvider.context
    val oldContext = youtrackContext.securityContext
    try {
        youtrackContext.securityContext = context
        return action()
    } finally {
        youtrackContext.securityContext = oldContext
    }
}
