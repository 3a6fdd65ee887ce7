/*
 * Defines the predefined search value "has attachment", which applies only under the custom
 * predefined field. There it filters to issues that have attachments and tests a single issue the
 * same way; for any other field both methods return null. HasAttachmentInstaller creates one
 * instance per word of the phrase, and findKeyWord locates them again through the custom prefix
 * tree bean.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.keyword.predefinedFieldCustom
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.charisma.parser.filter.NullableFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.IContext.Activity
import jetbrains.youtrack.api.l10n.localizer
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueAttachment
import jetbrains.youtrack.persistent.attachments
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.isNotEmpty

class HasAttachmentFieldValue : NullableFieldValue<XdIssueAttachment>,
        AbstractPredefinedFieldValue {
    /**
     * The label is resolved in the server locale once, at construction.
     */
    public constructor(matchingStart: Int) : super(null, HAS_ATTACHMENT, localizer.localizedMsgInServerLocale("HasAttachmentFieldValue.Issues_with_attachments"), matchingStart, false) {
    }

    override public fun getAloneField(): IField? {
        return predefinedFieldCustom
    }

    override public fun acceptsPredefinedField(context: IContext,
                                               activity: Activity?,
                                               projects: Iterable<XdProject>?,
                                               field: IField): Boolean {
        // A null activity is accepted; only SUGGESTING_QUERY is rejected.
        return (field == predefinedFieldCustom
                && activity !== Activity.SUGGESTING_QUERY)
    }

    override public fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        // Null means this value gives no filter for other fields.
        return if (filterGroup == predefinedFieldCustom) issuesWithAttachments else null
    }

    override public fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        // Mirrors filter for one issue: true or false under the custom field, null otherwise.
        return if (filterGroup == predefinedFieldCustom) it.attachments.isNotEmpty() else null
    }

    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        // Uses the AbstractPredefinedFieldValue implementation, chosen by the qualified super
        // call.
        return super<AbstractPredefinedFieldValue>.getHeavyRequestMessage(filterGroup)
    }

    companion object {
        /**
         * Searches the given prefix trees for this class and phrase, using the bean named
         * customPrefixTreeKey as the tree key; the result may be null.
         */
        public fun findKeyWord(keyWordBundle: IPrefixTrees): IFieldValue<*>? {
            return keyWordBundle.findKeyWord(
                    HasAttachmentFieldValue::class.java,
                    HAS_ATTACHMENT,
                    ServiceLocator.getBean("customPrefixTreeKey") as PrefixIterableKey<out IFieldValue<*>>,
                    null)
        }

        /**
         * The installer also splits this phrase into words, so changing it changes both the lookup
         * key and the installed prefixes.
         */
        const val HAS_ATTACHMENT: String = "has attachment"
    }
}
