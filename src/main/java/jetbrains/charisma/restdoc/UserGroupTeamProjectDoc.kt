/*
 * Gives the fixed description of the team-project field, whatever builder is passed; its HTML text
 * says the value may be null.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object UserGroupTeamProjectDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return ("Project that has this group set as a team. Returns <code>null</code>, if there is no such project.")
  }
}
