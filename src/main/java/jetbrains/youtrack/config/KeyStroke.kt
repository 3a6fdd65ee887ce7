/*
 * Wraps one key and its browser/OS mappings as read-only fields. Each modifier flag is translated
 * from the key's KeyType, and code and name come from its key code. The key must be set before any
 * field is read, since every delegate dereferences it with !!.
 */
package jetbrains.youtrack.config

import jetbrains.charisma.shortcuts.KeyList
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.IKey
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.KeyType
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.youtrack.gaprest.util.SingletonEntity

open class KeyStroke(private var key: IKey? = null, mappings: List<IKeyStrokeMapping>? = null) : SingletonEntity() {
  open val alt: Boolean? by readOnlyDelegate {
    toBoolean(key!!.alt)
  }
  open val ctrl: Boolean? by readOnlyDelegate {
    toBoolean(key!!.ctrl)
  }
  open val meta: Boolean? by readOnlyDelegate {
    toBoolean(key!!.meta)
  }
  open val shift: Boolean? by readOnlyDelegate {
    toBoolean(key!!.shift)
  }
  // Falls back to the Internet Explorer mapping, then to the reverse key code table
  open val name: String? by readOnlyDelegate {
    val def = key!!.keyCode.name
    if (def != null) {
      def
    } else {
      // Throws if mappings is null or holds no entry applicable to Internet Explorer on the
      // current user's OS.
      val alt = mappings.firstApplicable(UserBrowser.INTERNET_EXPLORER)
      alt?.key?.keyCode?.name ?: KeyList.reverseMapping.get(key!!.keyCode.code)
    }
  }
  open val code: Int by readOnlyDelegate {
    key!!.keyCode.code
  }

  /**
   * IGNORE yields null, so each modifier reads as three states rather than a plain flag.
   */
  private fun toBoolean(type: KeyType): Boolean? {
    return when (type) {
      KeyType.TRUE -> true
      KeyType.FALSE -> false
      KeyType.IGNORE -> null
    }
  }
}
