/*
 * Example update URI; its fields parameter selects which saved-search attributes the sample
 * response returns.
 */
package jetbrains.charisma.restdoc

internal val SavedSearchUpdateUri: () -> String = {
    "https://example.youtrack.cloud/api/savedQueries/51-33?fields=id,name,query,owner(login," +
        "name),visibleFor(name,id),issues(id,idReadable,summary)"
}
