package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.PredefinedFieldService
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.PrefixIterableFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Every getter in this file looks the bean up by name on each call and keeps nothing. A bean name
 * with no match, or a bean of another type, fails only when the getter is called. A failed `as`
 * cast throws ClassCastException.
 */
fun getPredefinedFieldService() = ServiceLocator.getBean("predefinedFieldService") as PredefinedFieldService
fun getCustomFilterFieldAware() = ServiceLocator.getBean("customFilterFieldAware") as FilterFieldAware
fun getPredefinedFilterFieldAware() = ServiceLocator.getBean("predefinedFilterFieldAware") as FilterFieldAware
fun getBoardSprintFilterFieldAware() = ServiceLocator.getBean("boardSprintFilterFieldAware") as FilterFieldAware
fun getLinkTypeFilterFieldAware() = ServiceLocator.getBean("linkTypeFilterFieldAware") as FilterFieldAware
fun getWorkItemAttributesFilterFieldAware() = ServiceLocator.getBean("workItemAttributesFilterFieldAware") as FilterFieldAware
/**
 * The individual FilterFieldAware getters above all share one interface, so only the bean name
 * tells them apart.
 */
fun getFilterFieldAwareCollection() = ServiceLocator.getBean("filterFieldAwareCollection") as FilterFieldAwareCollection

// predefined fields
fun getPredefinedFieldProject() = ServiceLocator.getBean("predefinedFieldProject") as IField
fun getPredefinedFieldOrganization() = ServiceLocator.getBean("predefinedFieldOrganization") as IField
fun getPredefinedFieldCustom() = ServiceLocator.getBean("predefinedFieldCustom") as IField
fun getPredefinedFieldWork() = ServiceLocator.getBean("predefinedFieldWork") as IField
fun getPredefinedFieldTag() = ServiceLocator.getBean("predefinedFieldTag") as IField
fun getPredefinedFieldCreated() = ServiceLocator.getBean("predefinedFieldCreated") as IField
fun getPredefinedFieldUpdated() = ServiceLocator.getBean("predefinedFieldUpdated") as IField
fun getPredefinedFieldResolved() = ServiceLocator.getBean("predefinedFieldResolved") as IField
fun getPredefinedFieldCommented() = ServiceLocator.getBean("predefinedFieldCommented") as IField
fun getPredefinedFieldVisibleTo() = ServiceLocator.getBean("predefinedFieldVisibleTo") as IField
fun getPredefinedFieldVotedBy() = ServiceLocator.getBean("predefinedFieldVotedBy") as IField
fun getPredefinedFieldCommentedBy() = ServiceLocator.getBean("predefinedFieldCommentedBy") as IField
fun getPredefinedFieldSortBy() = ServiceLocator.getBean("predefinedFieldSortBy") as IField
fun getPredefinedFieldComments() = ServiceLocator.getBean("predefinedFieldComments") as IField
fun getPredefinedFieldAction() = ServiceLocator.getBean("predefinedFieldAction") as IField
fun getPredefinedFieldBy() = ServiceLocator.getBean("predefinedFieldBy") as IField
fun getPredefinedFieldArticleAuthor() = ServiceLocator.getBean("predefinedFieldArticleAuthor") as IField
fun getPredefinedFieldUpdatedBy() = ServiceLocator.getBean("predefinedFieldUpdatedBy") as IField
fun getPredefinedFieldSubmittedBy() = ServiceLocator.getBean("predefinedFieldSubmittedBy") as IField
fun getPredefinedFieldStar() = ServiceLocator.getBean("predefinedFieldStar") as IField
fun getPredefinedFieldSavedQuery() = ServiceLocator.getBean("predefinedFieldSavedQuery") as IField
/**
 * Cast to BaseField rather than IField, so callers get the BaseField type directly. The call
 * throws ClassCastException if the bean registered under this name is not a BaseField.
 */
fun getPredefinedFieldMentions() = ServiceLocator.getBean("predefinedFieldMentions") as BaseField
/**
 * Same as getPredefinedFieldMentions: the result is cast to BaseField, not IField.
 */
fun getPredefinedFieldReactionFrom() = ServiceLocator.getBean("predefinedFieldReactionFrom") as BaseField
fun getPredefinedFieldVotes() = ServiceLocator.getBean("predefinedFieldVotes") as IField
fun getPredefinedFieldIssue() = ServiceLocator.getBean("predefinedFieldIssue") as IField
fun getPredefinedFieldArticle() = ServiceLocator.getBean("predefinedFieldArticle") as IField
fun getPredefinedFieldSimilarTo() = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
fun getPredefinedFieldHas() = ServiceLocator.getBean("predefinedFieldHas") as IField
fun getPredefinedFieldSummary() = ServiceLocator.getBean("predefinedFieldSummary") as IField
fun getPredefinedFieldTitle() = ServiceLocator.getBean("predefinedFieldTitle") as IField
fun getPredefinedFieldDescription() = ServiceLocator.getBean("predefinedFieldDescription") as IField
fun getPredefinedFieldContent() = ServiceLocator.getBean("predefinedFieldContent") as IField
/**
 * Uses the same bean name as getPredefinedFieldSimilarTo, so both getters resolve the
 * "predefinedFieldSimilarTo" bean rather than a separate one.
 */
fun getPredefinedFieldLooksLike() = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
fun getPredefinedFieldLinks() = ServiceLocator.getBean("predefinedFieldLinks") as IField

fun getPrefixTrees() = ServiceLocator.getBean("prefixTrees") as IPrefixTrees

fun getUserFieldService() = ServiceLocator.getBean("userFieldService") as UserFieldService

fun getFilteredProjectsProvider() = ServiceLocator.getBean("filteredProjectsProvider") as FilteredProjectsProvider

fun getPrefixIterableFactory() = ServiceLocator.getBean("prefixIterableFactory") as PrefixIterableFactory
fun getCharIterableFactory() = ServiceLocator.getBean("charIterableFactory") as CharIterableFactory

// predefined fields
fun getPredefinedFieldDocumentType() = ServiceLocator.getBean("predefinedFieldDocumentType") as IField
fun getPredefinedFieldTicketCC() = ServiceLocator.getBean("predefinedFieldTicketCC") as IField
