/*
 * A singleton entity type, inheriting all members from SingletonEntity.
 */
package jetbrains.youtrack.config

import jetbrains.youtrack.gaprest.util.SingletonEntity

class YouTrackMobileConfig : SingletonEntity()
