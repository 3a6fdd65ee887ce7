/*
 * A named group of refactoring lists, each with its own priority.
 */
package jetbrains.youtrack.refactoring

interface RefactoringContainer {
    val refactoringLists: List<AbstractRefactoringList>
    val name: String
}
