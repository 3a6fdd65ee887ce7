/*
 * Checks that after startup each default saved-query provider has a matching saved search owned by
 * the search user. The search is found by the provider's name in the application locale, must
 * carry the provider's query in that locale, and must be readable by the all-users group. The
 * provider ids are pinned to exactly three.
 */
package jetbrains.charisma.watchfolder

import jetbrains.charisma.main.TestStart
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.persistent.xdAllUsersGroup
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.XdSearchUser
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DefaultSavedQueryProviderTest {
    @Test
    fun `the start creates the default saved searches of the search user, shared with All Users`() {
        TestStart.started
        transactional {
            val locale = xdApplicationMetaData.locale
            // The searches are keyed by name, so each provider is matched through its localized
            // name. If two searches of the search user shared a name, associateBy would keep only
            // the last one.
            val searches = XdSavedQuery.all().toList().filter { it.owner == XdSearchUser.get() }.associateBy { it.name }
            val providers = savedQueriesProvider.defaultSavedQueryProviders
            assertEquals(setOf("assignedToMe", "commentedByMe", "reportedByMe"), providers.map { it.id }.toSet())
            for (provider in providers) {
                val search = searches[provider.getName(locale)]
                assertNotNull(search, "${provider.getName(locale)} in ${searches.keys}")
                assertEquals(provider.getQuery(locale), search!!.query)
                assertTrue(xdAllUsersGroup in search.permittedReadUserGroups.toList(), provider.id)
            }
        }
    }
}
