/*
 * A mutable property reference tied to one receiver that is given at construction. It reads and
 * writes useSummaryInIssueLinks on the api-package AppearanceUserProfile without a per-call
 * receiver.
 */
package jetbrains.charisma.persistence.user.profile

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class UseSummaryInIssueLinksRef(receiver: Any?) : MutablePropertyReference0Impl(receiver, jetbrains.youtrack.api.user.AppearanceUserProfile::class.java, "useSummaryInIssueLinks", "getUseSummaryInIssueLinks()Z", 0) {

    override fun get(): Any? = (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).useSummaryInIssueLinks

    /**
     * The receiver is checked only here and in get, so any object can be bound and fail later at
     * the cast.
     */
    override fun set(value: Any?) {
        (receiver as jetbrains.youtrack.api.user.AppearanceUserProfile).useSummaryInIssueLinks = value as Boolean
    }
}
