/*
 * Backs the TipsUserProfile interface with the profile entity of one XdUser. Each flag records
 * whether a promo, tip or survey was shown and is passed straight to the profile field of the same
 * name, with none inverted.
 */
package jetbrains.charisma.user

import jetbrains.youtrack.api.user.TipsUserProfile
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile

/**
 * Each property reads and writes the user's persisted profile directly.
 */
class PersistentTipsUserProfile(override val user: XdUser) : TipsUserProfile {
    /**
     * Taken once at construction and shared by every property below, so nothing is cached apart
     * from this entity handle.
     */
    private val profile = user.profile

    /**
     * The getter and setter only forward; nothing here decides when a promo is shown, and nothing
     * resets it.
     */
    override var aiPromoShown: Boolean
        get() = profile.aiPromoShown
        set(value) { profile.aiPromoShown = value }

    override var inlineCommentPromoShown: Boolean
        get() = profile.inlineCommentPromoShown
        set(value) { profile.inlineCommentPromoShown = value }

    override var textRecognitionPromoShown: Boolean
        get() = profile.textRecognitionPromoShown
        set(value) { profile.textRecognitionPromoShown = value }

    override var aiTipsShown: Boolean
        get() = profile.aiTipsShown
        set(value) { profile.aiTipsShown = value }

    override var surveyShown: Boolean
        get() = profile.surveyShown
        set(value) { profile.surveyShown = value }

    override var textRecognitionTipsShown: Boolean
        get() = profile.textRecognitionTipsShown
        set(value) { profile.textRecognitionTipsShown = value }

    override var commandWindowTipShown: Boolean
        get() = profile.commandWindowTipShown
        set(value) { profile.commandWindowTipShown = value }

    override var changeRuleTypeTipShown: Boolean
        get() = profile.changeRuleTypeTipShown
        set(value) { profile.changeRuleTypeTipShown = value }

    /**
     * The tip flags forward to the profile exactly as the promo flags do.
     */
    override var resolvedCommentsTipShown: Boolean
        get() = profile.resolvedCommentsTipShown
        set(value) { profile.resolvedCommentsTipShown = value }

    override var articlesFullWidthViewTipShown: Boolean
        get() = profile.articlesFullWidthViewTipShown
        set(value) { profile.articlesFullWidthViewTipShown = value }

    override var helpdeskPinnedCommentsTipShown: Boolean
        get() = profile.helpdeskPinnedCommentsTipShown
        set(value) { profile.helpdeskPinnedCommentsTipShown = value }

    override var aiWritingAssistantPromoShown: Boolean
        get() = profile.aiWritingAssistantPromoShown
        set(value) { profile.aiWritingAssistantPromoShown = value }

    override var appsProjectTabTipShown: Boolean
        get() = profile.appsProjectTabTipShown
        set(value) { profile.appsProjectTabTipShown = value }
}
