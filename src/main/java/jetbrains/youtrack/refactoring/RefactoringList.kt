package jetbrains.youtrack.refactoring

import org.springframework.stereotype.Component

/**
 * Priority defaults to 1 and is passed to AbstractRefactoringList.
 */
@Component("refactoringList")
open class RefactoringList(priority: Int = 1) : AbstractRefactoringList(priority) {
}
