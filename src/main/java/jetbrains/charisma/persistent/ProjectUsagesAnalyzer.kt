package jetbrains.charisma.persistent

/**
 * Finds where a project is used; ProjectUsagesProvider gathers the beans of this type.
 */
interface ProjectUsagesAnalyzer {
    fun getUsages(project: Project): Collection<ProjectUsage>
}
