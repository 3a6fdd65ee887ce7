/*
 * Wraps a LogicException, passing it to the parent and keeping it as exception.
 */
package jetbrains.charisma.persistent.draft

import jetbrains.youtrack.core.LogicException

class DraftFlushException(val exception: LogicException) : LogicException(exception)
