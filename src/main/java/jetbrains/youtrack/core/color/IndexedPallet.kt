package jetbrains.youtrack.core.color

import java.awt.Color

/**
 * The colours that field values can take, chosen by index. Index 0 is the uncoloured style; the
 * others are hues spread evenly round the colour wheel, each with dark or light text, whichever
 * reads better on it.
 */
object IndexedPallet {
    class Style(val bg: String, val fg: String)

    private const val HUES = 16
    private const val DARK = "#444444"
    private const val LIGHT = "#ffffff"

    private val styles: List<Style> = listOf(Style(LIGHT, DARK)) + (0 until HUES).map { i ->
        val rgb = Color.HSBtoRGB(i.toFloat() / HUES, 0.75f, 0.8f) and 0xffffff
        val r = rgb shr 16 and 0xff
        val g = rgb shr 8 and 0xff
        val b = rgb and 0xff
        val luminance = 0.299 * r + 0.587 * g + 0.114 * b
        Style(String.format("#%06x", rgb), if (luminance > 150) DARK else LIGHT)
    }

    /**
     * An index outside the palette gives the uncoloured style.
     */
    fun getByIndex(index: Int): Style = styles.getOrElse(index) { styles[0] }
}
