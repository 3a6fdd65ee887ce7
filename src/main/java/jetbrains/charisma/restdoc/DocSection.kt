/*
 * Writes documentation into the given builder: an introductory paragraph, then a Related Resources
 * chapter holding its own paragraph and a one-item list.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.chapter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

internal object DocSection : (GapDocStringBuilder) -> Unit {
    override operator fun invoke(doc: GapDocStringBuilder) {
        doc.p {
            "Represents application-wide settings."
        }
        doc.chapter(title = "Related Resources") {
            p {
                "Below you can find the list of resources that let you work with this entity."
            }
            list {
                // The item text is raw HTML, an anchor pointing at the Global Settings resource
                // page.
                li {
                    """<a href="resource-api-admin-globalSettings.xml">Global Settings</a>"""
                }
            }
        }
    }
}
