/*
 * Wraps an issue attachment for wiki rendering, with its URL built by persistentFileService from
 * the stored entity and the fromWorkflow flag.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.charisma.main.persistentFileService
import jetbrains.charisma.wiki.WikiAttachmentAdapter
import jetbrains.youtrack.persistent.XdIssueAttachment

class YouTrackWikiAttachmentAdapter(val attachment: XdIssueAttachment) : WikiAttachmentAdapter {
    override fun getUrl(fromWorkflow: Boolean): String {
        return persistentFileService.urlOf(attachment.entity, fromWorkflow)
    }
}
