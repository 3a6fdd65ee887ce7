/*
 * Spring bean that passes invalidation and waiting on to every injected SecurityCache.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.security.SecurityCache

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("securityCacheContainer")
@LocalScoped
open class SecurityCacheContainer() {

    @Autowired
    lateinit var caches: List<SecurityCache>

    /**
     * Invalidation runs all caches inside one transactional block, while waiting for recalculation
     * runs outside any block.
     */
    fun invalidate(): Unit = transactional {
        caches.forEach { it.invalidate() }
    }

    fun waitForPermissionCacheRecalculation(): Unit =
            caches.forEach { it.waitForPermissionCacheRecalculation() }

}
