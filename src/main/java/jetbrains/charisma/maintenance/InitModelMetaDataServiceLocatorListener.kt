package jetbrains.charisma.maintenance

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener

import org.springframework.stereotype.Component

@Component("initModelMetaData")
@LocalScoped
class InitModelMetaDataServiceLocatorListener : ServiceLocatorListener {
    override fun getPriority(): Int = 500

    /**
     * Initialises DNQ model metadata once the service locator has finished initialising.
     */
    override fun onAfterInit() {
        DnqUtils.initModelMetaData(true)
    }
}
