package jetbrains.charisma.persistent.issue

/**
 * An ordered-issues provider of a folder narrowed by a sub-query; its issues keep the order they are fetched in.
 */
interface IssueFolderWithSubQuery
