/*
 * Tests the pluggable data refactorings. After a fresh start, every listed refactoring is applied
 * or found not due, except the comment denormalization. Subscribing to the default searches
 * reaches a user of an included group who has no watch rules. Cleaning up inaccessible watch rules
 * keeps only the rules whose owner can read a group-shared search. Data is prepared in separate
 * transactions before apply() runs in its own.
 */
package jetbrains.youtrack.refactoring

import jetbrains.charisma.main.TestStart
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdApplicationMetaData
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchRequest
import jetbrains.youtrack.persistent.XdWatchRule
import jetbrains.youtrack.persistent.watchRules
import kotlinx.dnq.query.size
import kotlinx.dnq.query.toList
import kotlinx.dnq.util.findById
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class RefactoringsTest {
    @Test
    fun `a fresh start applies each listed refactoring or finds it not due`() {
        TestStart.started
        val refactorings = pluggedRefactoringContainer.refactoringLists.flatMap { it.refactorings }
        // Distinct names are counted, so a refactoring listed in several lists counts once; the
        // number must change when one is added or removed.
        assertEquals(73, refactorings.map { it.name }.distinct().size)
        // The background ones with no delay finish on the maintenance job threads; comments wait 15 minutes.
        fun due() = transactional { refactorings.filter { it.shouldApply(XdApplicationMetaData.get()) }.map { it.name } }
        val until = System.currentTimeMillis() + 30_000
        // Polls every 200 ms, for at most 30 seconds, until one due refactoring remains. On
        // timeout, the assertion reports all that are still due.
        while (due().size > 1 && System.currentTimeMillis() < until) Thread.sleep(200)
        assertEquals(listOf(RefactoringDenormalizeComments::class.java.name), due())
    }

    @Test
    fun `subscribing to the default searches also reaches a user left without watch rules`() {
        TestStart.started
        val user = transactional {
            val user = XdUser.new { login = "unwatching"; fullName = "Un Watching"; password = "secret" }
            XdUserGroup.new { name = "Unwatching" }.users.add(user)
            user.entity.toIdString()
        }
        transactional { XdUser.findById(user).watchRules.toList().forEach { it.delete() } }
        val includeGroup = "jetbrains.youtrack.refactoring.subscribeToDefaultSearches.includeGroup"
        // The included group is passed by a system property, cleared in finally so it stays unset
        // even if apply() throws.
        System.setProperty(includeGroup, "Unwatching")
        try {
            transactional { RefactoringSubscribeToDefaultSearches().apply() }
        } finally {
            System.clearProperty(includeGroup)
        }
        // Three rules are expected, one for each of the three default saved searches.
        assertEquals(3, transactional { XdUser.findById(user).watchRules.size() })
    }

    @Test
    fun `a search shared with a group only loses the watch rules of users outside it`() {
        TestStart.started
        val search = transactional {
            val (owner, member, outsider) = listOf("gowner", "gmember", "goutsider").map { XdUser.new { login = it; fullName = it; password = "secret" } }
            val search = XdSavedQuery.new { name = "Group only"; query = "#Unresolved"; date = DateTime.now(); searchRequest = XdSearchRequest.new(owner) }
            search.permittedReadUserGroups.add(XdUserGroup.new { name = "Readers" }.apply { users.add(member) })
            // The owner gets no rule. Only the member, who is in Readers, and the outsider watch
            // the search.
            for (user in listOf(member, outsider)) XdWatchRule.new { this.owner = user; watchFolder = search }
            search.entity.toIdString()
        }
        transactional { RefactoringCleanupInaccessibleWatchRules().apply() }
        assertEquals(listOf("gmember"), transactional { XdSavedQuery.findById(search).watchRules.toList().map { it.owner.login } })
    }
}
