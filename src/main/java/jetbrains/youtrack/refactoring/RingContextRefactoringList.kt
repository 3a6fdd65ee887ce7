/*
 * Declares an open refactoring list whose priority defaults to 1 and is passed on to
 * AbstractRefactoringList.
 */
package jetbrains.youtrack.refactoring

open class RingContextRefactoringList(priority: Int = 1)  : AbstractRefactoringList(priority)
