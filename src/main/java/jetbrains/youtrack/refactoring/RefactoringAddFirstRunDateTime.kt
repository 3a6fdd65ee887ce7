/*
 * Sets the first-run timestamp only while it is still zero, using the hosted-instance
 * creation-time parameter when present.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.config.ConfigurationParameter
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userService

class RefactoringAddFirstRunDateTime : XdRefactoring() {

    override val name = super.name + "_1"

    override fun apply() {
        if (xdApplicationMetaData.firstRunDateTime == 0L) {
            xdApplicationMetaData.firstRunDateTime =
                    ConfigurationParameter.getParameter("youtrack.hosted.instance.created-time")?.toLong() ?:
                    userService.guest.registered
        }
        markApplied()
    }
}
