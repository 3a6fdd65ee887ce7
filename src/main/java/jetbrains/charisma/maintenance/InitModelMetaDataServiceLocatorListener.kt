package jetbrains.charisma.maintenance

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import kotlinx.dnq.XdModel
import kotlinx.dnq.XdModelPlugin
import org.springframework.beans.factory.annotation.Autowired

import org.springframework.stereotype.Component

@Component("initModelMetaData")
@LocalScoped
class InitModelMetaDataServiceLocatorListener : ServiceLocatorListener {
    @Autowired(required = false)
    var modelPlugins: List<XdModelPlugin> = emptyList()

    override val priority: Int get() = 500

    /**
     * Initialises DNQ model metadata once the service locator has finished initialising: the entity
     * types scanned at the start and the extension properties of the model plugins.
     */
    override fun onAfterInit() {
        XdModel.withPlugins(modelPlugins)
        DnqUtils.initModelMetaData(true)
    }
}
