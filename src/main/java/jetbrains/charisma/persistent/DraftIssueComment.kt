/*
 * Binds a draft comment resource to its XdDraftComment: issue and text map directly, and the
 * author is read from the draft's "owner". The preview renders the stored markup with the current
 * user's profile settings and the draft's issue as context. Updating is allowed by the UPDATE
 * permission check on the draft entity.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.text
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.service.markupRenderFactory
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.persistent.XdDraftComment

/**
 * The comment a user is writing on an issue and has not published yet; only its owner sees it.
 */
@RestPublic
open class DraftIssueComment : BaseIssueComment() {
    override val xdEntity: XdDraftComment by entityDelegate()

    override var issue: Issue? by directed(Issue::class.java)

    override var author: User? by directed(User::class.java).by("owner")

    override var text: String? by text()

    override val textPreview: String by readOnlyDelegate {
        markupRenderFactory.createBuilder().useSettingFromCurrentUserProfile()
            .contextTextContainer(xdEntity.issue).render(xdEntity)
    }

    override fun canUpdateComment(): Boolean = isAccessible(xdEntity, Operation.UPDATE)
}
