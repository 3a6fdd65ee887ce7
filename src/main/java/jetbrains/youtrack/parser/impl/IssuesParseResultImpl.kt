/*
 * Holds what a parse of an issue query gathered and answers the result interface from it: the
 * selected issues, the ids of the projects searched in, the projects excluded, the sorts, the
 * words searched as text, and each field with its matched values. A single folder's manual order
 * is used only when the query parsed no sort.
 */
package jetbrains.youtrack.parser.impl

import jetbrains.charisma.persistent.issue.orderedIssuesProviderFactory
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.api.parser.SortProperty
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery

class IssuesParseResultImpl(
        override val context: ISearchContext,
        override val parseErrors: List<ParseError>,
        override val documents: XdQuery<XdIssue>,
        private val positiveProjects: Set<EntityId>,
        override val privateProjects: Iterable<XdProject>,
        private val sorts: List<SortProperty<XdIssue>>,
        private val textSearch: List<String>,
        private val values: List<Pair<IField, IFieldValue<*>>>,
        folder: XdIssueFolder? = null
) : IssuesParseResult {

    /**
     * Without a "sort by:", the issues of a single folder go in the folder's manual order, each it places told to the
     * context's listener.
     */
    override val sortProperties: List<SortProperty<XdIssue>> = sorts.ifEmpty {
        // With no folder, listOfNotNull gives an empty list, so an unsorted query over zero or
        // several folders gets no sort at all.
        listOfNotNull(folder?.let { object : SortProperty<XdIssue> {
            /**
             * The provider reorders the issues' entity iterable by the folder's order, and the
             * result is turned back into a query over XdIssue.
             */
            override fun sort(issues: XdQuery<out XdIssue>, context: ISearchContext) = orderedIssuesProviderFactory
                    .getProvider(it, null, false).applyCustomOrder(issues.entityIterable, context.orderedEntitiesListener).asQuery(XdIssue)
        } })
    }

    override val issuesAndPositiveProjects: Pair<XdQuery<XdIssue>, Set<EntityId>>
        get() = documents to positiveProjects

    /**
     * Text found by words is best read by relevance, unless the query names its order.
     */
    override fun shouldSortByRelevance(folder: XdIssueFolder?): Boolean = textSearch.isNotEmpty() && sorts.isEmpty()

    /**
     * Only a parsed sort counts, so the folder-order fallback above is never reported as explicit;
     * the folder and includeFolderSort are not consulted.
     */
    override fun hasExplicitSort(folder: XdIssueFolder?, includeFolderSort: Boolean): Boolean = sorts.isNotEmpty()

    override fun shouldIgnoreUnresolvedSetting(): Boolean = false

    /**
     * The same words come back for every field asked about.
     */
    override fun getTextSearch(field: IField): Iterable<String> = textSearch

    override fun collectSearchedValues(field: IField, values: MutableCollection<in IFieldValue<*>>) {
        // Pairs are matched to the field by equals and appended in parse order without clearing
        // the target, so two values given for one field are both added.
        this.values.filter { it.first == field }.mapTo(values) { it.second }
    }
}
