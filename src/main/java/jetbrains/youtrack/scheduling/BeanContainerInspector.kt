/*
 * Reads BeanContainer's private destroying flag by reflection to decide whether work may still run
 * in that container's local scope.
 */
package jetbrains.youtrack.scheduling

import java.lang.reflect.Field

import mu.KLogging

import jetbrains.youtrack.spring.controller.BeanContainer

internal object BeanContainerInspector : KLogging() {
    /**
     * The field is looked up once; if reflection fails, the error is logged and the field stays
     * null.
     */
    private val destroying: Field? by lazy {
        try {
            BeanContainer::class.java.getDeclaredField("destroying")
                .apply { isAccessible = true }
        } catch (t: Throwable) {
            logger.error(t) { "can't access 'destroying' field in BeanContainer" }
            null
        }
    }

    fun isLocalScopeActive(beanContainer: BeanContainer): Boolean {
        try {
            // Treats the scope as active when the field is missing, the value is not a Boolean, or
            // reading the field throws.
            return !(destroying?.get(beanContainer) as? Boolean ?: return true)
        } catch (t: Throwable) {
            return true
        }
    }
}
