package jetbrains.youtrack.persistent

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.filter

/**
 * The filter compares the shared flag inside the query rather than per loaded folder.
 */
fun <T : XdWatchFolder> XdQuery<T>.filterNotShared(): XdQuery<T> {
    return filter { folder -> folder.shared eq false }
}

fun <T : XdWatchFolder> XdQuery<T>.filterShared(): XdQuery<T> {
    return filter { folder -> folder.shared eq true }
}
