package jetbrains.youtrack.refactoring

/**
 * An ordered list of refactorings; lists with a lower priority are applied first.
 */
abstract class AbstractRefactoringList(val priority: Int) {
    var refactorings: List<XdRefactoring> = emptyList()
}
