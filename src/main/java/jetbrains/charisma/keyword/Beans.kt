/*
 * Gives other code global, read-only access to container beans: each top-level property asks
 * ServiceLocator for a bean by its string name and casts the result to the type callers expect.
 * Filter-field providers come back as FilterFieldAware, predefined query fields as IField or
 * BaseField, and the parser helpers as their factory and prefix-tree types. Nothing is stored
 * here, so the only shared state is the locator's registry, and a getter works only once that
 * registry can supply the named bean. Because each name is a plain string, a misspelled name still
 * compiles and surfaces only at runtime.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.PredefinedFieldService
import jetbrains.youtrack.parser.api.CharIterableFactory
import jetbrains.youtrack.parser.api.PrefixIterableFactory
import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Every accessor in this file looks the bean up by name on each call and keeps nothing. A bean name
 * with no match, or a bean of another type, fails only when the getter is called. A failed `as`
 * cast throws ClassCastException.
 */
val predefinedFieldService
    get() = ServiceLocator.getBean("predefinedFieldService") as PredefinedFieldService
/**
 * The five FilterFieldAware accessors share one type and differ only in the bean name passed, so
 * the string alone decides which implementation a caller receives; swapping two names would still
 * compile and cast.
 */
val customFilterFieldAware
    get() = ServiceLocator.getBean("customFilterFieldAware") as FilterFieldAware
val predefinedFilterFieldAware
    get() = ServiceLocator.getBean("predefinedFilterFieldAware") as FilterFieldAware
val boardSprintFilterFieldAware
    get() = ServiceLocator.getBean("boardSprintFilterFieldAware") as FilterFieldAware
val linkTypeFilterFieldAware
    get() = ServiceLocator.getBean("linkTypeFilterFieldAware") as FilterFieldAware
val workItemAttributesFilterFieldAware
    get() = ServiceLocator.getBean("workItemAttributesFilterFieldAware") as FilterFieldAware
/**
 * Cast to FilterFieldAwareCollection rather than FilterFieldAware, so callers of this accessor get
 * the collection type, not a single provider.
 */
val filterFieldAwareCollection
    get() = ServiceLocator.getBean("filterFieldAwareCollection") as FilterFieldAwareCollection

// predefined fields
val predefinedFieldProject
    get() = ServiceLocator.getBean("predefinedFieldProject") as IField
/**
 * The predefined-field accessors from here through Links return IField, except Mentions and
 * ReactionFrom; the property type follows the cast, so callers see only IField members without
 * casting again.
 */
val predefinedFieldOrganization
    get() = ServiceLocator.getBean("predefinedFieldOrganization") as IField
val predefinedFieldCustom
    get() = ServiceLocator.getBean("predefinedFieldCustom") as IField
val predefinedFieldWork
    get() = ServiceLocator.getBean("predefinedFieldWork") as IField
val predefinedFieldTag
    get() = ServiceLocator.getBean("predefinedFieldTag") as IField
val predefinedFieldCreated
    get() = ServiceLocator.getBean("predefinedFieldCreated") as IField
val predefinedFieldUpdated
    get() = ServiceLocator.getBean("predefinedFieldUpdated") as IField
val predefinedFieldResolved
    get() = ServiceLocator.getBean("predefinedFieldResolved") as IField
val predefinedFieldCommented
    get() = ServiceLocator.getBean("predefinedFieldCommented") as IField
val predefinedFieldVisibleTo
    get() = ServiceLocator.getBean("predefinedFieldVisibleTo") as IField
val predefinedFieldVotedBy
    get() = ServiceLocator.getBean("predefinedFieldVotedBy") as IField
val predefinedFieldCommentedBy
    get() = ServiceLocator.getBean("predefinedFieldCommentedBy") as IField
val predefinedFieldSortBy
    get() = ServiceLocator.getBean("predefinedFieldSortBy") as IField
val predefinedFieldComments
    get() = ServiceLocator.getBean("predefinedFieldComments") as IField
val predefinedFieldAction
    get() = ServiceLocator.getBean("predefinedFieldAction") as IField
val predefinedFieldBy
    get() = ServiceLocator.getBean("predefinedFieldBy") as IField
val predefinedFieldArticleAuthor
    get() = ServiceLocator.getBean("predefinedFieldArticleAuthor") as IField
val predefinedFieldUpdatedBy
    get() = ServiceLocator.getBean("predefinedFieldUpdatedBy") as IField
val predefinedFieldSubmittedBy
    get() = ServiceLocator.getBean("predefinedFieldSubmittedBy") as IField
val predefinedFieldStar
    get() = ServiceLocator.getBean("predefinedFieldStar") as IField
val predefinedFieldSavedQuery
    get() = ServiceLocator.getBean("predefinedFieldSavedQuery") as IField
/**
 * Casting to BaseField gives callers BaseField's members directly; a bean that implements IField
 * but is not a BaseField would make this getter throw where an IField cast would succeed.
 */
val predefinedFieldMentions
    get() = ServiceLocator.getBean("predefinedFieldMentions") as BaseField
/**
 * Same as predefinedFieldMentions: the result is cast to BaseField, not IField.
 */
val predefinedFieldReactionFrom
    get() = ServiceLocator.getBean("predefinedFieldReactionFrom") as BaseField
val predefinedFieldVotes
    get() = ServiceLocator.getBean("predefinedFieldVotes") as IField
val predefinedFieldIssue
    get() = ServiceLocator.getBean("predefinedFieldIssue") as IField
val predefinedFieldArticle
    get() = ServiceLocator.getBean("predefinedFieldArticle") as IField
val predefinedFieldSimilarTo
    get() = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
val predefinedFieldHas
    get() = ServiceLocator.getBean("predefinedFieldHas") as IField
val predefinedFieldSummary
    get() = ServiceLocator.getBean("predefinedFieldSummary") as IField
val predefinedFieldTitle
    get() = ServiceLocator.getBean("predefinedFieldTitle") as IField
val predefinedFieldDescription
    get() = ServiceLocator.getBean("predefinedFieldDescription") as IField
val predefinedFieldContent
    get() = ServiceLocator.getBean("predefinedFieldContent") as IField
/**
 * Uses the same bean name as predefinedFieldSimilarTo, so both accessors resolve the
 * "predefinedFieldSimilarTo" bean rather than a separate one.
 */
val predefinedFieldLooksLike
    get() = ServiceLocator.getBean("predefinedFieldSimilarTo") as IField
/**
 * Links asks for a bean named after itself, unlike LooksLike above.
 */
val predefinedFieldLinks
    get() = ServiceLocator.getBean("predefinedFieldLinks") as IField

/**
 * The prefix tree and the two iterable factories are typed by interfaces imported from the parser
 * API packages, not declared in this package.
 */
val prefixTrees
    get() = ServiceLocator.getBean("prefixTrees") as IPrefixTrees

val userFieldService
    get() = ServiceLocator.getBean("userFieldService") as UserFieldService

val filteredProjectsProvider
    get() = ServiceLocator.getBean("filteredProjectsProvider") as FilteredProjectsProvider

val prefixIterableFactory
    get() = ServiceLocator.getBean("prefixIterableFactory") as PrefixIterableFactory
val charIterableFactory
    get() = ServiceLocator.getBean("charIterableFactory") as CharIterableFactory

// predefined fields
val predefinedFieldDocumentType
    get() = ServiceLocator.getBean("predefinedFieldDocumentType") as IField
/**
 * DocumentType and TicketCC sit after the helper beans but follow the same by-name IField lookup
 * as the first predefined-field group.
 */
val predefinedFieldTicketCC
    get() = ServiceLocator.getBean("predefinedFieldTicketCC") as IField
