/*
 * Reports which users are writing a comment on an issue, based on their draft comments. The
 * usersTyping extension selects drafts updated within the timeout window and wraps each owner and
 * update time in a UserTyping resource. UserTyping can be built without arguments, but then
 * reading its user, id or timestamp throws a null-pointer exception.
 */
package jetbrains.charisma.persistent

import jetbrains.charisma.persistence.user.User
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserType
import jetbrains.youtrack.gaprest.db.util.kt
import jetbrains.youtrack.persistent.XdDraftComment
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.gt
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query

open class UserTyping(private val _user: XdUser? = null, private val _timestamp: Long? = null) : DelegateProvider<UserTyping>() {
    val user: User by readOnlyDelegate { _user!!.kt<User>() }
    override val id: String
        get() = _user!!.xdId

    val timestamp: Long
        get() = _timestamp!!

    override fun isAccessible(): Boolean = true
}

// Recently updated non-empty drafts of this issue, excluding those of reporter users
val XdIssue.usersTyping: List<UserTyping>
    get() {
        // The cutoff is the current time minus the timeout: at a time of 1,000,000 ms, only drafts
        // updated after 880,000 ms are kept.
        return XdDraftComment.query((XdDraftComment::issue eq this) and (XdDraftComment::updated gt System.currentTimeMillis() - TYPING_TIMEOUT)).asSequence()
                .filter { (!it.text.isNullOrBlank() || it.attachments.isNotEmpty()) && it.owner.type != XdUserType.REPORTER }
                .map { UserTyping(it.owner, it.updated) }
                .toList()
    }

/**
 * The typing window in milliseconds, which is two minutes.
 */
private const val TYPING_TIMEOUT = 120000
