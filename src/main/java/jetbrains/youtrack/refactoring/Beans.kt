/*
 * Looks up the plugged refactoring container bean by name on each read.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.spring.runtime.ServiceLocator

val pluggedRefactoringContainer: RefactoringContainer
    get() = ServiceLocator.getBean("pluggedRefactoringContainer") as RefactoringContainer
