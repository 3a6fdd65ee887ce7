package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory

/**
 * Shared factory building iterable Issue value resources for SavedQuery.
 */
private val FACTORY = IterableValueResourceFactory<SavedQuery, Issue>()
