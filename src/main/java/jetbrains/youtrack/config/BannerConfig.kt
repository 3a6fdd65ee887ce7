/*
 * Exposes banner settings as a read-only singleton entity. Each value comes from a lambda that
 * reads either application metadata or the system events banner list.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.persistent.getXdApplicationMetaData
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.util.SingletonEntity

class BannersConfig : SingletonEntity() {
    val globalBanner: String? by readOnlyDelegate { getXdApplicationMetaData().globalBanner }

    val globalBannerEnabled: Boolean by readOnlyDelegate { getXdApplicationMetaData().globalBannerEnabled }
    val systemEventsBanners: List<String> by readOnlyDelegate { getSystemEventsBanner().banners }
}
