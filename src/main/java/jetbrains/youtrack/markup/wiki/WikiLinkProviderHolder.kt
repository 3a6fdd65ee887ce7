/*
 * Spring component collecting all IssueVcsChangesLinksProvider beans; with required = false and
 * none registered, the list stays empty.
 */
package jetbrains.youtrack.markup.wiki

import jetbrains.youtrack.api.vcs.IssueVcsChangesLinksProvider

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class WikiLinkProviderHolder {
    @Autowired(required = false)
    var linkProviders: List<IssueVcsChangesLinksProvider> = emptyList()
}
