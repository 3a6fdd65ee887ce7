/*
 * Example list URI that selects which tag fields are returned and pages the results with skip and
 * top.
 */
package jetbrains.charisma.restdoc

internal val TagsGetAllUri: () -> String = {
    "https://example.youtrack.cloud/api/tags?fields=name,owner(login,name),visibleFor(name," +
        "id),issues(idReadable,summary)&amp;\$skip=4&amp;\$top=3"
}
