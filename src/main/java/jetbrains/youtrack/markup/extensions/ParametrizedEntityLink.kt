/*
 * Declares an EntityLink base that keeps its linked XdEntity.
 */
package jetbrains.youtrack.markup.extensions

import kotlinx.dnq.XdEntity

abstract class ParametrizedEntityLink<T : XdEntity>(val entity: T) : EntityLink()
