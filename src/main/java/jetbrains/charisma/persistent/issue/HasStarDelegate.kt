/*
 * Maps a boolean property onto the issue's star tag: reading asks whether the issue has a star,
 * writing true watches the issue and writing false unwatches it.
 */
package jetbrains.charisma.persistent.issue

import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.youtrack.persistent.tag.hasStar
import jetbrains.youtrack.persistent.tag.unwatch
import jetbrains.youtrack.persistent.tag.watch
import kotlin.reflect.KProperty

class HasStarDelegate : PropertyDelegate<IssueWatchers, Boolean>() {
    override fun getValue(thisRef: IssueWatchers, property: KProperty<*>): Boolean = thisRef.xdEntity.hasStar()

    override fun setValue(thisRef: IssueWatchers, property: KProperty<*>, value: Boolean) = if (value)
        thisRef.xdEntity.watch() else
            thisRef.xdEntity.unwatch()
}
