/*
 * Declares textUpdated, a persisted long property attached to XdArticle through xdLongProp.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.core.persistent.article.XdArticle
import kotlinx.dnq.xdLongProp

var XdArticle.textUpdated by xdLongProp()
