package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery

/**
 * A value that a predefined field filters by itself.
 */
interface PredefinedFieldValue {
    fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean

    fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>?

    fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean?

    /**
     * A warning that the value makes the request heavy; null when it doesn't.
     */
    fun getHeavyRequestMessage(filterGroup: IField): String?
}

interface AbstractPredefinedFieldValue : PredefinedFieldValue {
    override fun getHeavyRequestMessage(filterGroup: IField): String? = null
}
