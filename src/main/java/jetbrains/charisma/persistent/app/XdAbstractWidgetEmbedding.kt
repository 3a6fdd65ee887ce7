/*
 * Records a keyed placement of a widget inside a target entity, kept in the transient store, with
 * subclasses fixing the target type. The companion finds a placement by key and target and draws
 * fresh random keys. clone copies key and widget into a new entity of a given subclass, leaving
 * the target and settings cache for the caller to set.
 */
package jetbrains.charisma.persistent.app

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.app.XdWidget
import kotlin.random.Random
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getEntityType
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdRequiredStringProp

abstract class XdAbstractWidgetEmbedding<T : XdEntity>(entity: Entity) : XdEntity(entity) {
  companion object : XdNaturalEntityType<XdAbstractWidgetEmbedding<*>>("MarkdownEmbedding", TransientStoreContainer) {
    /**
     * Both key and target must match. The first hit is returned, or null when none matches.
     */
    fun findByKey(targetEntity: XdEntity, key: String): XdAbstractWidgetEmbedding<*>? {
      val query = and(
        XdAbstractWidgetEmbedding<*>::key eq key,
        XdAbstractWidgetEmbedding<*>::targetEntity eq targetEntity
      )
      val firstOrNull = XdAbstractWidgetEmbedding.query(query).firstOrNull()
      @Suppress("UNCHECKED_CAST")
      return firstOrNull as XdAbstractWidgetEmbedding<*>?
    }

    /**
     * Repeated draws collapse in the set, so the loop runs until count distinct keys exist. A
     * count of zero or less returns an empty set. The count must not exceed 26^keyLength (17576
     * for length 3), or the loop never ends.
     */
    fun generateWidgetEmbeddingKeys(count: Int, keyLength: Int = 3): Set<String> {
      val result = mutableSetOf<String>()
      val chars = ('a'..'z').toList()
      while (result.size < count) {
        // each character is picked independently, so letters may repeat within a key
        result += List(keyLength) { chars.random(Random) }
          .joinToString("")
      }

      return result
    }
  }

  var key: String by xdRequiredStringProp()

  /**
   * Deleting the linked widget deletes this embedding too.
   */
  var widget: XdWidget by xdLink1(XdWidget, onTargetDelete = OnDeletePolicy.CASCADE)

  abstract var targetEntity: T

  var settingsJsonCache: String? by xdBlobStringProp()

  fun <E : XdAbstractWidgetEmbedding<*>> clone(sourceClass: Class<E>): E {
    return getEntityType(sourceClass).new {
      key = this@XdAbstractWidgetEmbedding.key
      widget = this@XdAbstractWidgetEmbedding.widget
    }
  }
}
