/*
 * Exposes a server-sent-event subscription ticket as a read-only REST resource.
 */
package jetbrains.youtrack.eventSource

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.gaprest.RestInternal

@RestInternal
open class SseSubscription @JvmOverloads constructor(
    @JsonIgnore
    var _ticket: String? = null
) : DelegateProvider<SseSubscription>() {
  val ticket: String by readOnlyDelegate {
    // _ticket is excluded from JSON, so the ticket reaches clients only through this property,
    // which throws IllegalArgumentException while _ticket is null.
    _ticket ?: throw IllegalArgumentException("Not initialised")
  }

  /**
   * Every instance reports the same constant id.
   */
  override val id: String get() = "ticket"
  override fun isAccessible(): Boolean = true

  companion object {
    const val SUBRESOURCE = "sseSubscription"
  }
}
