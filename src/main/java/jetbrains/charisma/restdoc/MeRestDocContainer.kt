package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * REST API documentation for the current user; the content comes from MeRestDoc.
 */
class MeRestDocContainer : GapDocContainer(MeRestDoc)
