/*
 * Converts between the JSON shortcut model and runtime LocalizedKeyStroke objects.
 * getLocalizedKeyStroke finds the stroke registered in keyContainer under the shortcut's name and
 * replaces its mappings with ones decoded from the variants. getShortcut does the reverse and
 * writes OS and browser names in lowercase. Names that do not match an enum constant decode to
 * UNKNOWN instead of failing.
 */
package jetbrains.charisma.shortcuts

import jetbrains.charisma.ssl.keystore.keyContainer
import jetbrains.mps.webr.htmlComponent.runtime.Key
import jetbrains.mps.webr.htmlComponent.runtime.KeyCode
import jetbrains.mps.webr.htmlComponent.runtime.KeyStrokeMapping
import jetbrains.mps.webr.htmlComponent.runtime.KeyType
import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

internal object ShortcutsDecoderEncoder {
    /**
     * Upper-cases the name to match the enum constant, so "windows" is looked up as WINDOWS. Any
     * name without a matching constant falls back to UNKNOWN.
     */
    private fun decodeOS(os: String): UserOS {
        return try {
            UserOS.valueOf(os.toUpperCase())
        } catch (e: Exception) {
            UserOS.UNKNOWN
        }
    }

    private fun decodeBrowser(browser: String): UserBrowser {
        return try {
            UserBrowser.valueOf(browser.toUpperCase())
        } catch (e: Exception) {
            UserBrowser.UNKNOWN
        }
    }

    private fun decodeKeyType(keyType: Boolean): KeyType {
        return if (keyType) KeyType.TRUE else KeyType.FALSE
    }

    fun getLocalizedKeyStroke(shc: Shortcuts.Shortcut) : LocalizedKeyStroke? {
        // Returns null when keyContainer has no stroke under this name. The nullable cast accepts
        // that missing result.
        val keyStroke = keyContainer.getKeyStroke(shc.name) as LocalizedKeyStroke?

        keyStroke ?: return null
        val lks = keyStroke

        val ksms = arrayListOf<KeyStrokeMapping>()
        shc.variants.forEach {
            val ksm = KeyStrokeMapping()

            val oses = arrayListOf<UserOS?>()
            // A missing or empty OS list becomes a single null entry, the same form bind stores.
            // Browsers are handled the same way below.
            if (!it.os.isNullOrEmpty()) { it.os.orEmpty().forEach { os ->
                oses.add(decodeOS(os))
            } } else {
                oses.add(null)
            }
            ksm.oses = oses

            val browsers = arrayListOf<UserBrowser?>()
            if (!it.browser.isNullOrEmpty()) { it.browser.orEmpty().forEach { browser ->
                browsers.add(decodeBrowser(browser))
            } } else {
                browsers.add(null)
            }
            ksm.browsers = browsers

            // variants without a key stroke are skipped
            val ks = it.keyStroke ?: return@forEach
            ksm.key = Key().apply {
                this.alt = decodeKeyType(ks.alt)
                this.ctrl = decodeKeyType(ks.ctrl)
                this.meta = decodeKeyType(ks.meta)
                this.shift = decodeKeyType(ks.shift)

                this.keyCode = KeyCode().apply {
                    this.code = ks.keyCode
                    // A code of 0 leaves name and macName unset. Otherwise macName falls back to
                    // name, so name "F5" with no macName gives macName "F5".
                    if (ks.keyCode != 0) {
                        this.name = ks.name
                        this.macName = ks.macName ?: this.name
                    }
                }
            }

            ksms += ksm
        }

        // Replaces all earlier mappings rather than merging with them. If every variant lacks a
        // key stroke, the list is empty.
        lks.mappings = ksms

        return lks
    }


    fun getShortcut(lks: LocalizedKeyStroke): Shortcuts.Shortcut {
        return Shortcuts.Shortcut().apply {
            this.name = lks.name

            val variants = arrayListOf<Shortcuts.Variant>()
            this.variants = variants

            lks.mappings.forEach {
                val ksm = it as KeyStrokeMapping
                variants.add(
                        Shortcuts.Variant().apply {
                            // mapNotNull drops null entries. A mapping stored with one null OS
                            // therefore encodes as an empty list, which getLocalizedKeyStroke
                            // decodes back to one null entry.
                            this.os = ksm.oses.mapNotNull { it?.toString()?.toLowerCase() }
                            // Browsers use a safe call here, but oses on the line above do not.
                            this.browser = ksm.browsers?.mapNotNull { it?.toString()?.toLowerCase() }
                            this.keyStroke = Shortcuts.KeyStroke().apply {
                                val key = ksm.key
                                alt = key.alt == KeyType.TRUE
                                ctrl = key.ctrl == KeyType.TRUE
                                meta = key.meta == KeyType.TRUE
                                shift = key.shift == KeyType.TRUE

                                keyCode = key.keyCode.code
                                name = key.keyCode.name
                                macName = key.keyCode.macName
                            }
                        }
                )
            }
        }
    }
}
