/*
 * Clones a project into a copy with a unique generated name and short name, the logged-in user as
 * leader, and the source's description and organization. It separately runs the injected
 * ProjectCloneHandler beans on a source and target pair, grouped by the prerequisite each one
 * declares. A thread-local context exists only while the last two handler groups run, and handlers
 * read it through projectCloneContext.
 */
package jetbrains.youtrack.project

import jetbrains.charisma.persistent.project.CloneBasedProjectTemplate
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import mu.KLogging
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectCloneHandlers {

    @Autowired
    lateinit var handlers: List<ProjectCloneHandler>

    /**
     * Being thread-local keeps clones running on different threads from seeing each other's
     * context.
     */
    private val cloneContext = ThreadLocal<ProjectCloneContext?>()

    /**
     * Records the prototype of each copy made by the content handlers while applyHandlers runs on
     * this thread; null otherwise.
     */
    val projectCloneContext: ProjectCloneContext?
        get() = cloneContext.get()

    companion object : KLogging()

    fun clone(project: XdProject): XdProject {
        logger.info("Cloning project ${project.displayName} (${project.shortName})")
        val name = generateCloneName(project)
        val clone = CloneBasedProjectTemplate.CloneBasedProjectBuilder(project)
                .withName(name.first)
                .withShortName(name.second)
                .withLeader(xdLoggedInUser)
                .withDescription(project.description)
                .withOrganization(project.organization)
                .buildProject()

        logger.info("A clone for project ${project.displayName} (${project.shortName}) has been created")
        return clone
    }

    /**
     * Groups run in a fixed order so each handler sees its prerequisite done. Within one group,
     * handlers run in injected list order. Content is copied last, and the relations between the
     * copies after all content.
     */
    fun applyHandlers(source: XdProject, target: XdProject) {
        handlers.filter { it.prerequisites == ProjectCloneHandler.Prerequisites.NONE }.forEach { it.clone(source, target) }
        handlers.filter { it.prerequisites == ProjectCloneHandler.Prerequisites.CLONED_CUSTOM_FIELDS }.forEach { it.clone(source, target) }
        handlers.filter { it.prerequisites == ProjectCloneHandler.Prerequisites.CLONED_BOARDS }.forEach { it.clone(source, target) }
        // The flush sits between the board group and the FLUSH group, matching the promise that
        // FLUSH handlers see all data flushed.
        flush()
        handlers.filter { it.prerequisites == ProjectCloneHandler.Prerequisites.FLUSH }.forEach { it.clone(source, target) }
        cloneContext.set(ProjectCloneContext())
        try {
            handlers.filter { it.prerequisites == ProjectCloneHandler.Prerequisites.CONTENT }.forEach { it.clone(source, target) }
            handlers.filter { it.prerequisites == ProjectCloneHandler.Prerequisites.CONTENT_RELATIONS }.forEach { it.clone(source, target) }
        } finally {
            // Removing the context in finally clears it even when a handler throws, so a reused
            // thread never carries it into later work.
            cloneContext.remove()
        }
    }


    private fun generateCloneName(project: XdProject): Pair<String, String> {
        val name = "Clone of " + project.name
        val shortName = project.shortName + "Clone"
        fun tryNames(name: String, shortName: String): Boolean {
            // A candidate pair is accepted only when no existing project uses that short name as
            // its key and none has that full name.
            return XdProject.findByKey(shortName) == null &&
                    XdProject.filter { it.name eq name }.firstOrNull() == null
        }

        return if (tryNames(name, shortName)) {
            Pair(name, shortName)
        } else {
            var suffix = 1
            // Example: for the name "Alpha" and short name "AL", if "Clone of Alpha" or "ALClone"
            // is taken, "Clone of Alpha (1)" with "ALClone1" is tried next. The suffix then goes
            // to 2, 3 and so on until both names are free.
            while (!tryNames("$name ($suffix)", "$shortName$suffix")) {
                suffix++
            }
            Pair("$name ($suffix)", "$shortName$suffix")
        }
    }

}
