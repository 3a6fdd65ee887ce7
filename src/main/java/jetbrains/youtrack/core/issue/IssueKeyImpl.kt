package jetbrains.youtrack.core.issue

/**
 * The legacy class of the entity type "IssueKey"; it adds no operations of its own.
 */
class IssueKeyImpl
