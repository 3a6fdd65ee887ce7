package jetbrains.charisma.persistent

import jetbrains.charisma.persistent.issue.SearchResultMatchContainer
import jetbrains.youtrack.api.parser.IField

/**
 * The matches of the request's referring query in one [text] of one [field].
 */
class TextSearchResultFinder(field: IField, text: String?) : SearchResultMatchContainer {
    override val parts: List<Pair<IField, String?>> = listOf(field to text)
}
