/*
 * Builds the REST documentation for removing a comment reaction by filling a GapMethodDocRef with
 * permission text, the id path segment, a description and a sample request URI.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * The id segment's description comes from the constructor, so each caller chooses its wording.
 */
class DeleteReactionDoc(private val reactionIdDescription: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(delete: GapMethodDocRef) {
    with(delete) {
      permissions { "Requires permissions: Read Issue, Read Issue Comment. Only the author of the reaction can remove it." }
      pathSegment("id") { reactionIdDescription }
      doc { "Remove a reaction from a comment. Only the author of the reaction can remove it." }
      sample { uri { "https://example.youtrack.cloud/api/issues/NP-154/comments/4-17/reactions/334-1" } }
    }
  }
}
