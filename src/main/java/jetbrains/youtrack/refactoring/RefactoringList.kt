package jetbrains.youtrack.refactoring

/**
 * Priority defaults to 1 and is passed to AbstractRefactoringList.
 */
open class RefactoringList(priority: Int = 1) : AbstractRefactoringList(priority) {
}
