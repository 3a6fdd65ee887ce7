/*
 * Base for project state providers that report at most one integration. Subclasses supply a name,
 * a value and a condition. The returned StateProvider exposes that name and value only while the
 * condition holds for the project, and keeps every other default.
 */
package jetbrains.charisma.statistics

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.transactional

abstract class SimpleProjectStateProvider : ProjectStateProvider {
    abstract val integrationName: String
    abstract val integrationValue: String
    abstract fun condition(project: XdProject): Boolean

    override fun getProjectState(project: XdProject) = object : StateProvider {
        override val listParams: Map<String, Pair<List<Any>, String>>
            get() = transactional {
                // Evaluated inside a transaction on every listParams read, so the result follows
                // the project's current data. When the condition fails, the map is empty.
                if (condition(project)) return@transactional mapOf(integrationName to (listOf(integrationValue) to integrationsRule))
                else mapOf()
            }
    }

    companion object {
        /**
         * Rules take the form enum: followed by allowed values separated by |. integrationsRule is
         * the rule attached to reported integrations.
         */
        val importsRule: String = "enum:" +
                "bugzilla|" +
                "confluence|" +
                "demo|" +
                "github|" +
                "gitlab|" +
                "jira|" +
                "json|" +
                "mantis|" +
                "monday|" +
                "redmine|" +
                "space|" +
                "spreadsheets|" +
                "youtrack|" +
                "zendesk|" +
                "custom_import"

        val integrationsRule: String = "enum:" +
                "zendesk|" +
                "vcs|" +
                "buildserver|" +
                "mailbox"
    }
}
