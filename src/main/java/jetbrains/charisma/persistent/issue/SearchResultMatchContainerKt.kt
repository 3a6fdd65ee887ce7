/*
 * Holds the cache key shared by the parsed referring query.
 */
@file:JvmName("SearchResultMatchContainerKt")

package jetbrains.charisma.persistent.issue

const val PARSE_RESULT_CACHE_KEY = "parseResult"
