/*
 * Registers the markdown listeners with the events multiplexer once the service locator finishes
 * initialising. Issue comments and issues get the generic listener, while drafts get the
 * draft-specific one, which also updates empty drafts.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.exodus.database.IEventsMultiplexer
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import jetbrains.youtrack.persistent.XdDraftComment
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueComment
import kotlinx.dnq.listener.addListener
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
@Suppress("unused")
class MarkdownPropertyChangeListenerInstaller : ServiceLocatorListener {
    @Autowired
    lateinit var eventsMultiplexer: IEventsMultiplexer

    /**
     * The empty list names no other services that must initialise first.
     */
    override fun getDependeeNames(): List<String> = listOf()

    override fun onAfterInit() {
        // Each entity type gets its own new listener instance.
        eventsMultiplexer.addListener(XdIssueComment, MarkdownPropertyChangeListener())
        eventsMultiplexer.addListener(XdIssue, MarkdownPropertyChangeListener())
        eventsMultiplexer.addListener(XdDraftComment, CommentDraftMarkdownChangeListener())
    }
}
