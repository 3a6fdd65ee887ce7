/*
 * Builds each predefined search field from a few helpers. keys and users supply the prefix trees
 * that a field's words come from. byUser, containing, inPeriod and period turn a parsed value into
 * an issue query, and they return null when the value has another type, so the field then filters
 * nothing. Ordinals run from 10 to 370 in steps of 10 and set the order in which getFilterFields
 * lists the fields. Key beans are fetched through ServiceLocator only when a field asks for its
 * trees.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.links.allLinkedIssues
import jetbrains.charisma.links.whereHasLinks
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.NamedDatePeriod
import jetbrains.charisma.parser.userGroupTreeKey
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.issueSearchParser
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.XdReaction
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueComment
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.filter.applyReadPermissions
import jetbrains.youtrack.persistent.filter.issuesWithAttachments
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.le
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.query
import kotlinx.dnq.query.unionEach
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import kotlin.reflect.KProperty1

/**
 * The predefined fields of the search language, each a bean "predefinedField<Name>" named by its keyword. Fields
 * whose values need a part that this server lacks (full-text index, work items, help desk tickets, articles in issue
 * search) keep their keyword but filter no issues. The beans are plain objects, so the bean methods need no proxy.
 */
@Configuration(proxyBeanMethods = false)
class PredefinedFieldsConfiguration {

    /**
     * A project value selects that project's issues. Words come from both the full-name and the
     * short-name project trees.
     */
    @Bean(name = ["predefinedFieldProject"])
    fun project() = PredefinedField("project", 10, instant = true, trees = keys("projectTreeKey", "projectShortNameTreeKey"),
            filterBy = { v, _ -> (v as? XdProject)?.issues })

    /**
     * Gives the union of the issues of every project in the organization, each issue once.
     */
    @Bean(name = ["predefinedFieldOrganization"])
    fun organization() = PredefinedField("organization", 20, trees = keys("organizationTreeKey"),
            filterBy = { v, _ -> (v as? XdOrganization)?.projects?.flatMapDistinct(XdProject::issues) })

    /**
     * Issue ids filter by themselves (BaseIssueIdFieldValue).
     */
    @Bean(name = ["predefinedFieldIssue"])
    fun issue() = PredefinedField("issue", 30, trees = keys("issueIdTreeKey", "issueNumberTreeKey"))

    /**
     * Only a string reaches this filter through containing, so the word "crash" selects the issues
     * whose summary contains "crash".
     */
    @Bean(name = ["predefinedFieldSummary"])
    fun summary() = PredefinedField("summary", 40, instant = true, filterBy = containing { XdIssue.query(XdIssue::summary contains it) })

    /**
     * Works like summary, over the description text.
     */
    @Bean(name = ["predefinedFieldDescription"])
    fun description() = PredefinedField("description", 50, instant = true,
            filterBy = containing { XdIssue.query(XdIssue::description contains it) })

    /**
     * Selects by the reporter. There is no has, so "has: by" selects nothing.
     */
    @Bean(name = ["predefinedFieldBy"])
    fun by() = PredefinedField("by", 60, instant = true, trees = users, filterBy = byUser { XdIssue.query(XdIssue::reporter eq it) })

    @Bean(name = ["predefinedFieldUpdatedBy"])
    fun updatedBy() = PredefinedField("updated by", 70, instant = true, trees = users,
            filterBy = byUser { XdIssue.query(XdIssue::updatedBy eq it) })

    /**
     * Multivalue. An issue the user commented on several times appears once because of
     * mapDistinct.
     */
    @Bean(name = ["predefinedFieldCommentedBy"])
    fun commentedBy() = PredefinedField("commented by", 80, isMultivalue = true, trees = users, filterBy = byUser {
        // Deleted comments are left out, and only comments the logged-in user may read count.
        XdIssueComment.query((XdIssueComment::author eq it) and (XdIssueComment::deleted eq false)).applyReadPermissions(loggedInUser).mapDistinct(XdIssueComment::issue)
    })

    /**
     * A DatePeriod or a period name selects the issues with from <= created <= to. As a sort field
     * it orders latest first by default, because isDefaultAscSorting is false when sortProperty is
     * set.
     */
    @Bean(name = ["predefinedFieldCreated"])
    fun created() = PredefinedField("created", 90, instant = true, filterBy = inPeriod(XdIssue::created), sortProperty = XdIssue::created)

    /**
     * Works like created, over the updated time.
     */
    @Bean(name = ["predefinedFieldUpdated"])
    fun updated() = PredefinedField("updated", 100, instant = true, filterBy = inPeriod(XdIssue::updated), sortProperty = XdIssue::updated)

    /**
     * The only date field with has: "has: resolved" gives the issues with a resolved time set, and
     * an empty value gives all issues minus those.
     */
    @Bean(name = ["predefinedFieldResolved"])
    fun resolved() = PredefinedField("resolved", 110, instant = true, filterBy = inPeriod(XdIssue::resolved),
            has = { XdIssue.query(XdIssue::resolved ne null) }, sortProperty = XdIssue::resolved)

    /**
     * The issues commented in the period.
     */
    @Bean(name = ["predefinedFieldCommented"])
    fun commented() = PredefinedField("commented", 120, filterBy = { v, _ ->
        period(v)?.let { XdIssueComment.query((XdIssueComment::created ge it.from) and (XdIssueComment::created le it.to) and (XdIssueComment::deleted eq false)).applyReadPermissions(loggedInUser).mapDistinct(XdIssueComment::issue) }
    })

    /**
     * "has: comments" selects the issues with at least one undeleted comment.
     */
    @Bean(name = ["predefinedFieldComments"])
    fun comments() = PredefinedField("comments", 130, isMultivalue = true,
            filterBy = containing { XdIssueComment.query((XdIssueComment::text contains it) and (XdIssueComment::deleted eq false)).applyReadPermissions(loggedInUser).mapDistinct(XdIssueComment::issue) },
            has = { XdIssueComment.query(XdIssueComment::deleted eq false).mapDistinct(XdIssueComment::issue) })

    /**
     * An empty value such as "untagged" gives every issue minus those with at least one tag.
     */
    @Bean(name = ["predefinedFieldTag"])
    fun tag() = PredefinedField("tag", 140, isMultivalue = true, trees = keys("tagTreeKey"),
            filterBy = { v, _ -> (v as? XdIssueTag)?.issues }, has = { XdIssue.query(XdIssue::tags.isNotEmpty()) })

    /**
     * The issues a user has starred: those with the user's star tag.
     */
    @Bean(name = ["predefinedFieldStar"])
    fun star() = PredefinedField("star", 150, trees = users, filterBy = byUser { starred(it) }, has = { starred(it) })

    /**
     * The issues that the saved search finds.
     */
    @Bean(name = ["predefinedFieldSavedQuery"])
    fun savedQuery() = PredefinedField("saved search", 160, trees = keys("savedQueryTreeKey"), filterBy = { v, context ->
        if (v is XdSavedQuery && context is ISearchContext) issueSearchParser.parse(null, v.query, context).documents else null
    })

    /**
     * The issues whose visibility is restricted to the group or the user.
     */
    @Bean(name = ["predefinedFieldVisibleTo"])
    fun visibleTo() = PredefinedField("visible to", 170, isMultivalue = true, trees = { IUserField.getUserTreeKeys(it) + userGroupTreeKey },
            filterBy = { v, _ ->
                when (v) {
                    is XdUserGroup -> XdIssue.query(XdIssue::permittedGroup contains v)
                    is XdUser -> XdIssue.query(XdIssue::permittedUser contains v)
                    else -> null
                }
            })

    /**
     * Its has uses the same query as the has of votes: issues with at least one voter.
     */
    @Bean(name = ["predefinedFieldVotedBy"])
    fun votedBy() = PredefinedField("voted by", 180, isMultivalue = true, trees = users, filterBy = byUser { it.votedIssues },
            has = { XdIssue.query(XdIssue::voters.isNotEmpty()) })

    /**
     * A number value is truncated by toInt, so 3.7 selects the issues with exactly 3 votes.
     * Sorting uses the stored count, highest first by default.
     */
    @Bean(name = ["predefinedFieldVotes"])
    fun votes() = PredefinedField("votes", 190, instant = true, filterBy = { v, _ -> (v as? Number)?.let { XdIssue.query(XdIssue::votes eq it.toInt()) } },
            has = { XdIssue.query(XdIssue::voters.isNotEmpty()) }, sortProperty = XdIssue::votes)

    /**
     * The issues linked to the issue in any way; "has: links" the issues with any link.
     */
    @Bean(name = ["predefinedFieldLinks"])
    fun links() = PredefinedField("links", 200, isMultivalue = true, trees = keys("issueIdTreeKey"),
            filterBy = { v, _ -> (v as? XdIssue)?.allLinkedIssues }, has = { XdIssue.all().whereHasLinks() })

    /**
     * There is no filterBy, so only "has: attachments" and its empty form select issues.
     */
    @Bean(name = ["predefinedFieldAttachments"])
    fun attachments() = PredefinedField("attachments", 210, isMultivalue = true, has = { issuesWithAttachments })

    /**
     * With no filterBy, has or sortProperty, getFilter returns null and the keyword filters no
     * issues.
     */
    @Bean(name = ["predefinedFieldAttachmentText"])
    fun attachmentText() = PredefinedField("attachment text", 220)

    @Bean(name = ["predefinedFieldMentions"])
    fun mentions() = PredefinedField("mentions", 230, isMultivalue = true, trees = users,
            filterBy = byUser { XdIssue.query(XdIssue::mentionedUsers contains it) })

    /**
     * Builds one issue query for each reaction the user made and unions them.
     */
    @Bean(name = ["predefinedFieldReactionFrom"])
    fun reactionFrom() = PredefinedField("reaction from", 240, isMultivalue = true, trees = users, filterBy = byUser { user ->
        XdReaction.query(XdReaction::author eq user).unionEach(XdIssue) { XdIssue.query(XdIssue::reactions contains it) }
    })

    /**
     * Keeps its user trees so that a user value still parses, but with no filterBy it selects no
     * issues; the fields below up to custom behave the same way.
     */
    @Bean(name = ["predefinedFieldSubmittedBy"])
    fun submittedBy() = PredefinedField("submitted by", 250, trees = users)

    @Bean(name = ["predefinedFieldTicketCC"])
    fun ticketCC() = PredefinedField("ticket cc", 260, isMultivalue = true, trees = users)

    @Bean(name = ["predefinedFieldWork"])
    fun work() = PredefinedField("work", 270)

    @Bean(name = ["predefinedFieldSimilarTo"])
    fun similarTo() = PredefinedField("similar to", 280, trees = keys("issueIdTreeKey"))

    @Bean(name = ["predefinedFieldAction"])
    fun action() = PredefinedField("action", 290)

    @Bean(name = ["predefinedFieldArticle"])
    fun article() = PredefinedField("article", 300, trees = keys("articleIdTreeKey"))

    @Bean(name = ["predefinedFieldArticleAuthor"])
    fun articleAuthor() = PredefinedField("article author", 310, trees = users)

    @Bean(name = ["predefinedFieldTitle"])
    fun title() = PredefinedField("title", 320)

    @Bean(name = ["predefinedFieldContent"])
    fun content() = PredefinedField("content", 330)

    @Bean(name = ["predefinedFieldDocumentType"])
    fun documentType() = PredefinedField("document type", 340, trees = keys("documentTypeTreeKey"))

    /**
     * The field of keywords that stand alone ("has attachment"); those values filter by themselves.
     */
    @Bean(name = ["predefinedFieldCustom"])
    fun custom() = PredefinedField("custom", 350, trees = keys("customPrefixTreeKey"))

    /**
     * filters = false leaves out the FILTER alias flag, so getFilterFields skips this field unless
     * non-filter fields are asked for. Its words are field names from the category tree.
     */
    @Bean(name = ["predefinedFieldHas"])
    fun has() = PredefinedField("has", 360, filters = false, trees = keys("categoryTreeKey"))

    /**
     * Like has, it names fields instead of filtering by a value.
     */
    @Bean(name = ["predefinedFieldSortBy"])
    fun sortBy() = PredefinedField("sort by", 370, filters = false, trees = keys("categoryTreeKey"))

    /**
     * Asks IUserField for the user trees each time a context is given.
     */
    private val users: (IContext) -> Iterable<PrefixIterableKey<*>> = { IUserField.getUserTreeKeys(it) }

    /**
     * The trees of the key beans of these names, looked up when the field is used.
     */
    private fun keys(vararg beanNames: String): (IContext) -> Iterable<PrefixIterableKey<*>> =
            { beanNames.map { ServiceLocator.getBean(it) as PrefixIterableKey<*> } }

    /**
     * Any non-user value gives null, which PredefinedField.filter returns as no query.
     */
    private fun byUser(filter: (XdUser) -> XdQuery<XdIssue>): (Any, IContext) -> XdQuery<XdIssue>? = { v, _ -> (v as? XdUser)?.let(filter) }

    /**
     * The text fields take the words that no tree knows.
     */
    private fun containing(filter: (String) -> XdQuery<XdIssue>): (Any, IContext) -> XdQuery<XdIssue>? = { v, _ -> (v as? String)?.let(filter) }

    /**
     * Both bounds are inclusive: a period from 1000 to 1999 takes the values 1000 and 1999.
     */
    private fun inPeriod(property: KProperty1<XdIssue, Long?>): (Any, IContext) -> XdQuery<XdIssue>? = { v, _ ->
        period(v)?.let { XdIssue.query((property ge it.from) and (property le it.to)) }
    }

    /**
     * The date fields take the names of periods ("today") as words that no tree knows.
     */
    private fun period(v: Any): DatePeriod? = v as? DatePeriod ?: (v as? String)?.let { NamedDatePeriod.find(it) }

    /**
     * A user without a star tag gets an empty query, so a star filter for that user matches
     * nothing instead of failing.
     */
    private fun starred(user: XdUser): XdQuery<XdIssue> = starService.findStar(user)?.issues ?: XdIssue.emptyQuery()
}
