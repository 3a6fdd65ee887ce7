package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.api.search.DefaultSavedQueriesProvider
import jetbrains.youtrack.core.l10n.localizer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The predefined queries of all providers, each written in the server locale and mapped to its
 * form in the current user's locale. On duplicates the last provider wins.
 */
@Component("predefinedQueriesProviders")
class PredefinedQueriesProviders {
    @Autowired(required = false)
    private var providers: List<DefaultSavedQueriesProvider> = emptyList()

    val predefinedQueries: MutableMap<String, String>
        get() = providers.fold(LinkedHashMap()) { result, provider ->
            result.apply { putAll(provider.getDefaultSavedSearchesQueriesMapping(localizer.locale)) }
        }
}
