package jetbrains.charisma.persistent

import javax.inject.Inject

import org.springframework.stereotype.Service

@Service
class ProjectUsagesProvider {
    @Inject
    var analyzers: Collection<ProjectUsagesAnalyzer> = emptyList()

    /**
     * Concatenates the usages from every analyzer in analyzer order, keeping duplicates. With no
     * analyzers the result is empty.
     */
    fun getProjectUsages(project: Project): Iterable<ProjectUsage> {
        val result = ArrayList<ProjectUsage>()
        analyzers.forEach { analyzer -> result.addAll(analyzer.getUsages(project)) }
        return result
    }
}
