/*
 * Marks a field value that may refer to a project document, or to none.
 */
package jetbrains.charisma.keyword

import jetbrains.youtrack.core.persistent.XdProjectDocument

interface ProjectDocumentFieldValue {

    val document: XdProjectDocument?

}
