/*
 * Registers the bean pluggedRefactoringContainer, whose refactoringLists Spring fills with every
 * RefactoringList bean.
 */
package jetbrains.youtrack.refactoring

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("pluggedRefactoringContainer")
class PluggedRefactoringContainer : RefactoringContainer {

    @Autowired
    override lateinit var refactoringLists: List<RefactoringList>

    override var name: String = "youtrack-only refactorings"
}
