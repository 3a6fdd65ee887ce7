package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for WatchFolder; all of its content comes from
 * WatchFolderRestDocContainer.
 */
class WatchFolderRestDoc : GapDocContainer(WatchFolderRestDocContainer)
