package jetbrains.charisma.smartui.update

import jetbrains.exodus.entitystore.Entity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * A feature announced to users; a user sees it as new until it is saved as seen for that user.
 */
interface Feature {
    fun isSeenBy(user: Entity): Boolean

    fun saveAsSeen(user: Entity)
}

/**
 * The announced features: every Feature bean.
 */
@Component("featureList")
class FeatureList {
    @Autowired(required = false)
    private var features: List<Feature> = emptyList()

    fun getUnseenFeatures(user: Entity): List<Feature> = features.filter { !it.isSeenBy(user) }
}
