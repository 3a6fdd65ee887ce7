/*
 * A REST entity that tells the logged-in user whether unseen features exist. On update, it marks
 * all of them as seen when the client sends hasUnseenFeatures as false.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.isNotEmpty
import jetbrains.charisma.smartui.update.FeatureList
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.core.security.xdLoggedInUserOrNull
import jetbrains.youtrack.core.security.loggedInUser

open class SeenFeatures: DelegateProvider<SeenFeatures>() {
    override val id: String = "seenFeatures"

    /**
     * Looked up from the ServiceLocator on every access rather than cached.
     */
    private val featureList: FeatureList
        get() = ServiceLocator.getBean("featureList") as FeatureList

    open val hasUnseenFeatures: Boolean
        get() {
            val user = xdLoggedInUserOrNull
            // Anonymous and guest callers always get false.
            if (user == null || user.isGuest) {
                return false
            }
            return featureList.getUnseenFeatures(user.entity).isNotEmpty()
        }

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        that as SeenFeatures
        // Only an explicitly provided false triggers marking; sending true or omitting the field
        // changes nothing.
        if (that.provides(SeenFeatures::hasUnseenFeatures) && !that.hasUnseenFeatures) {
            featureList.getUnseenFeatures(loggedInUser.entity).forEach { it.saveAsSeen(loggedInUser.entity) }
        }
    }
}
