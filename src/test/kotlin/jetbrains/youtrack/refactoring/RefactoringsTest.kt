package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdApplicationMetaData
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RefactoringsTest {
    @Test
    fun `a fresh start applies each listed refactoring or finds it not due`() {
        TestStart.started
        val refactorings = pluggedRefactoringContainer.refactoringLists.flatMap { it.refactorings }
        assertEquals(73, refactorings.map { it.name }.distinct().size)
        // The background ones with no delay finish on the maintenance job threads; comments wait 15 minutes.
        fun due() = transactional { refactorings.filter { it.shouldApply(XdApplicationMetaData.get()) }.map { it.name } }
        val until = System.currentTimeMillis() + 30_000
        while (due().size > 1 && System.currentTimeMillis() < until) Thread.sleep(200)
        assertEquals(listOf(RefactoringDenormalizeComments::class.java.name), due())
    }
}
