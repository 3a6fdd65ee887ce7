/*
 * Pairs a search field with its match result; the field is hidden from JSON, and its searchId
 * becomes the entry id.
 */
package jetbrains.charisma.persistent.issue

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.youtrack.api.parser.IField

open class TextSearchResultEntry(
        @JsonIgnore val iField: IField,
        val textSearchResult: TextSearchResult?
) : DelegateProvider<TextSearchResultEntry>() {
    override val id: String = iField.searchId
}
