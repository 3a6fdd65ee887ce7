/*
 * Keeps one persistent settings record in the legacy store with two required long values, an issue
 * retention period and a deletion timeout, whose defaults are given in milliseconds. The companion
 * object gives access to that single entity and sets the defaults when it is created.
 */
package jetbrains.youtrack.core.persistent.issue

import java.util.concurrent.TimeUnit

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.legacy.LegacyStoreContainer

import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType
import kotlinx.dnq.xdRequiredLongProp

class XdDeleteIssuesConfig(entity: Entity) : XdEntity(entity) {
    var retentionMillis by xdRequiredLongProp()
    var deletionTimeout by xdRequiredLongProp()

    /**
     * Both properties are required, so initSingleton has to set them before the new singleton
     * entity can be stored.
     */
    companion object : XdSingletonEntityType<XdDeleteIssuesConfig>("DeleteIssuesConfig", LegacyStoreContainer) {
        override fun XdDeleteIssuesConfig.initSingleton() {
            // Defaults apply only when the singleton is first created: 15 days is 1,296,000,000 ms
            // and 10 seconds is 10,000 ms.
            retentionMillis = TimeUnit.DAYS.toMillis(15L)
            deletionTimeout = TimeUnit.SECONDS.toMillis(10L)
        }
    }
}
