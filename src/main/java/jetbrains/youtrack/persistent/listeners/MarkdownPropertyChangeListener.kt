/*
 * Copies an entity's markdown flag into the logged-in user's general profile, both when the entity
 * is added and when its flag changes on update. Being generic over text containers, one class can
 * serve each entity type it is registered for.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.charisma.persistent.loggedInUserOrNull
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.core.persistent.XdTextContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.listener.XdEntityListener
import mu.KLogging

open class MarkdownPropertyChangeListener<T> : XdEntityListener<T> where T : XdEntity, T : XdTextContainer {
    override fun addedSync(added: T) {
        // The profile is fetched before the ignore-thread check. A missing user ends the method
        // first, and on ignored threads the lookup still runs but nothing is written.
        val userProfile = userProfileService.getGeneralUserProfile(loggedInUserOrNull ?: return)
        val usesMarkdown = added.usesMarkdown
        if (!ruleEngine.isIgnoreThread) {
            userProfile.useMarkdown = usesMarkdown
        }
    }

    override fun updatedSync(old: T, current: T) {
        if (ruleEngine.isIgnoreThread) return

        val userProfile = userProfileService.getGeneralUserProfile(loggedInUserOrNull ?: return)
        // Updates that leave the flag unchanged never write to the profile.
        if (old.usesMarkdown != current.usesMarkdown) {
            val newValue = current.usesMarkdown
            userProfile.useMarkdown = newValue
        }
    }

    companion object : KLogging()
}
