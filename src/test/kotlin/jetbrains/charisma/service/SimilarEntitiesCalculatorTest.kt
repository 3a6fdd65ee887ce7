/*
 * Posts five issues with overlapping words and deletes the fifth. Then, as root, it asks
 * SimilarEntitiesCalculator for issues like SIM-1. It checks the result set, the scores filled
 * into the given map, and that the guest gets none.
 */
package jetbrains.charisma.service

import jetbrains.charisma.main.TestStart
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class SimilarEntitiesCalculatorTest {
    @Test
    fun `the issues that share words with a sample are found, scored, and kept from who may not read them`() {
        val project = TestStart.postProject("Similar", "SIM")
        val ids = listOf("Quasar flux capacitor overheats", "Flux capacitor of the quasar", "Quasar report", "Nothing alike", "Quasar flux capacitor")
            .map { TestStart.postIssue(project, it) }
        // The deleted issue shares SIM-1's words, but the result set below must exclude it.
        assertEquals(204, TestStart.request("DELETE", "issues/${ids[4]}", user = "root").first)
        TestStart.asUser("root") {
            // SIM-2 shares three words with SIM-1, SIM-3 shares only Quasar, and SIM-4 shares
            // none.
            val (sample, close, far) = (1..3).map { XdIssue.findById("SIM-$it")!! }
            val scores = HashMap<EntityId, Float>()
            assertEquals(setOf(close, far), SimilarEntitiesCalculator.findSimilarIssues(sample, XdUser.findUser("root")!!, true, scores).toList().toSet())
            // The score map is keyed by entity id, and the closer issue must score higher.
            assertTrue(scores.getValue(close.entity.id) > scores.getValue(far.entity.id))
            // The guest gets nothing, and a null score map is accepted.
            assertEquals(emptyList<Any>(), SimilarEntitiesCalculator.findSimilarIssues(sample, XdUser.findUser("guest")!!, true, null).toList())
        }
    }
}
