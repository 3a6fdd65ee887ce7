/*
 * Marks a checklist bullet list, copying the source's marker and tightness.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.BulletList

class CheckboxListNode(source: BulletList) : BulletList() {
    init {
        bulletMarker = source.bulletMarker
        isTight = source.isTight
    }
}
