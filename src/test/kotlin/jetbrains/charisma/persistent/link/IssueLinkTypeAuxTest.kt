/*
 * Checks that the seeded link types exist and how IssueLinkTypeAux names a new type's outward end
 * when that name is already a type's name. All of this runs inside one store transaction that is
 * reverted at the end.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class IssueLinkTypeAuxTest {
    @Test
    fun `the start seeds the link types, and a new type's role name that a type's name takes gets a number`() {
        TestStart.started
        transactional { session ->
            val names = XdIssueLinkPrototype.all().toList().map { it.name }
            assertTrue(names.containsAll(listOf("Relates", "Depend", "Duplicate", "Subtask")), names.toString())
            assertEquals("parent for", XdIssueLinkPrototype.find("Subtask")!!.sourceToTarget)
            // The outward name Relates is already a type's name, so it comes back as Relates0,
            // both plain and localized.
            val added = IssueLinkTypeAux.getIssueLinkPrototype("Blocks", "Relates", "is blocked by", true, false)
            assertEquals("Relates0", added.sourceToTarget)
            assertEquals("Relates0", added.localizedSourceToTarget)
            assertEquals("is blocked by", added.targetToSource)
            // Reverting drops the added Blocks type, so it is not kept for other tests.
            session.revert()
        }
    }
}
