package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.BaseDocumentIdFieldValue
import jetbrains.charisma.keyword.predefinedFieldIssue
import jetbrains.charisma.keyword.predefinedFieldLinks
import jetbrains.charisma.parser.filter.AbstractPredefinedFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.queryOf

/**
 * An issue named by its id: it stands for the issue field ("issue id: ABC-12") and for the link fields.
 */
abstract class BaseIssueIdFieldValue(issue: XdIssue) : BaseDocumentIdFieldValue<XdIssue>(issue), AbstractPredefinedFieldValue {
    override fun getAloneField(): IField? = predefinedFieldIssue

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return acceptsPredefinedField(field, projects, fieldValue?.project)
    }

    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return if (filterGroup == predefinedFieldIssue) XdIssue.queryOf(fieldValue) else null
    }

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        return if (filterGroup == predefinedFieldIssue) it == fieldValue else null
    }

    companion object {
        /**
         * The link fields take issue ids of any project; the issue field takes those of the given projects (of any
         * when none are given).
         */
        fun acceptsPredefinedField(field: IField, projects: Iterable<XdProject>?, project: XdProject?): Boolean {
            if (field == predefinedFieldLinks) return true
            if (field != predefinedFieldIssue) return false
            return project == null || projects == null || projects.none() || projects.contains(project)
        }
    }
}
