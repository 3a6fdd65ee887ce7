package jetbrains.charisma.persistent

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class ProjectUsagesProvider {
    // no module of this build provides analyzers, so none is required
    @Autowired(required = false)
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
