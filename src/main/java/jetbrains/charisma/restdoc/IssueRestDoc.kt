package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * REST API documentation for the Issue entity.
 */
class IssueRestDoc : GapDocContainer(IssueRestDoc1)
