/*
 * Refactoring that turns on the description-cache listener, so its rebuild job runs when the
 * application reaches RUNNING.
 */
package jetbrains.youtrack.refactoring

import jetbrains.youtrack.spring.runtime.ServiceLocator

class RefactoringBuildIssueDescriptionCache : XdRefactoring() {
    /**
     * Also runs after being applied whenever the system property is "true". A missing property
     * counts as false.
     */
    override fun shouldApply() = super.shouldApply()
            || System.getProperty("jetbrains.youtrack.markdown.cache.rebuild")?.toBoolean() ?: false

    public override fun apply() {
        val bean = ServiceLocator.getBean(CacheIssueDescriptionTreeListener::class.java.simpleName.decapitalize()) as CacheIssueDescriptionTreeListener
        bean.enabled = true
        markApplied()
    }
}
