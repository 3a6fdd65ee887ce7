/*
 * Exposes a user's tip and promo "shown" flags as a resource by wrapping the API-level
 * TipsUserProfile. Each flag property delegates to the wrapped profile, so reads and writes go
 * straight through to it. updateFrom copies the listed flags from another entity inside
 * processChanges. canUpdate lets the profile's own user edit it and otherwise defers to the
 * inherited rule.
 */
package jetbrains.charisma.persistence.user.profile

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.util.delegateTo

class TipsUserProfile() : DelegateProvider<TipsUserProfile>(), SecuredUserProfile {
    /**
     * Kept out of JSON output. Because it is lateinit, the profile must be assigned, normally
     * through the secondary constructor, before any flag or getUser is read, or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    @JsonIgnore
    lateinit var profile: jetbrains.youtrack.api.user.TipsUserProfile

    constructor(profile: jetbrains.youtrack.api.user.TipsUserProfile) : this() {
        this.profile = profile
    }

    /**
     * Constant id, identical for every user's instance.
     */
    override val id: String get() = "tipsProfile"
    override fun isAccessible(): Boolean = isProfileAccessible()

    // Each flag reads and writes the same-named property of the wrapped profile
    var aiTipsShown: Boolean by delegateTo (this) { profile::aiTipsShown }
    var surveyShown: Boolean by delegateTo (this) { profile::surveyShown }
    var textRecognitionTipsShown: Boolean by delegateTo (this) { profile::textRecognitionTipsShown }
    var aiPromoShown: Boolean by delegateTo (this) { profile::aiPromoShown }
    var inlineCommentPromoShown: Boolean by delegateTo (this) { profile::inlineCommentPromoShown }
    var textRecognitionPromoShown: Boolean by delegateTo (this) { profile::textRecognitionPromoShown }
    var commandWindowTipShown: Boolean by delegateTo (this) { profile::commandWindowTipShown }
    var changeRuleTypeTipShown: Boolean by delegateTo (this) { profile::changeRuleTypeTipShown }
    var resolvedCommentsTipShown: Boolean by delegateTo (this) { profile::resolvedCommentsTipShown }
    var articlesFullWidthViewTipShown: Boolean by delegateTo (this) { profile::articlesFullWidthViewTipShown }
    var helpdeskPinnedCommentsTipShown: Boolean by delegateTo (this) { profile::helpdeskPinnedCommentsTipShown }
    var aiWritingAssistantPromoShown: Boolean by delegateTo (this) { profile::aiWritingAssistantPromoShown }
    var appsProjectTabTipShown: Boolean by delegateTo (this) { profile::appsProjectTabTipShown }

    @JsonIgnore
    override fun getUser(): XdUser = profile.user

    /**
     * Each property reference is passed to apply along with this and that. A new flag needs both a
     * delegate above and an entry in this list, or updateFrom will not copy it.
     */
    override fun updateFrom(that: Entity) {
        processChanges {
            listOf(
                TipsUserProfile::aiTipsShown,
                TipsUserProfile::surveyShown,
                TipsUserProfile::textRecognitionTipsShown,
                TipsUserProfile::aiPromoShown,
                TipsUserProfile::inlineCommentPromoShown,
                TipsUserProfile::textRecognitionPromoShown,
                TipsUserProfile::commandWindowTipShown,
                TipsUserProfile::changeRuleTypeTipShown,
                TipsUserProfile::resolvedCommentsTipShown,
                TipsUserProfile::articlesFullWidthViewTipShown,
                TipsUserProfile::helpdeskPinnedCommentsTipShown,
                TipsUserProfile::aiWritingAssistantPromoShown,
                TipsUserProfile::appsProjectTabTipShown,
            ).forEach { apply(this, that, it) }
        }
    }

    /**
     * Short-circuits: when the profile belongs to the logged-in user, super.canUpdate is never
     * called.
     */
    override fun canUpdate() = (getUser() == loggedInUser) || super.canUpdate()
}
