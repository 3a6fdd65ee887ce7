/*
 * Declares the image tool's keyboard shortcuts as Spring beans, each a LocalizedKeyStroke that
 * newKeyStroke builds from an id, a name and key bindings. Editing tools bind ALT plus a letter,
 * while undo and redo give UserOS.MACINTOSH a CMD binding beside a CTRL one.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.htmlComponent.runtime.LocalizedKeyStroke
import jetbrains.mps.webr.runtime.util.UserOS
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * With proxyBeanMethods = false Spring does not proxy this class, so calling one of these methods
 * directly builds a fresh keystroke rather than returning the container's bean.
 */
@Configuration(proxyBeanMethods = false)
class ImageToolShortcuts {

    /**
     * Each bean is registered under an explicit name equal to its method name, so lookups by name
     * must use these strings.
     */
    @Bean(name = ["imageToolCropShortcut"])
    fun imageToolCropShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.crop") {
        name = "ImageTool_Crop"
        bind { ALT + "C" }
    }

    @Bean(name = ["imageToolBrushShortcut"])
    fun imageToolBrushShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.brush") {
        name = "ImageTool_Brush"
        bind { ALT + "B" }
    }

    @Bean(name = ["imageToolScrollingShortcut"])
    fun imageToolScrollingShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.move-image") {
        name = "ImageTool_Scrolling"
        bind { ALT + "M" }
    }

    @Bean(name = ["imageToolHighlightingShortcut"])
    fun imageToolHighlightingShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.highlight") {
        name = "ImageTool_Highlighting"
        bind { ALT + "H" }
    }

    @Bean(name = ["imageToolTextShortcut"])
    fun imageToolTextShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.text") {
        name = "ImageTool_Text"
        bind { ALT + "T" }
    }

    @Bean(name = ["imageToolBlurShortcut"])
    fun imageToolBlurShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.blur") {
        name = "ImageTool_Blur"
        // ALT+B belongs to brush and ALT+C to crop, so blur and clear take U and L.
        bind { ALT + "U" }
    }

    @Bean(name = ["imageToolClearShortcut"])
    fun imageToolClearShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.clear") {
        name = "ImageTool_Clear"
        bind { ALT + "L" }
    }

    @Bean(name = ["imageToolUndoShortcut"])
    fun imageToolUndoShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.undo") {
        name = "ImageTool_Undo"
        bind(UserOS.MACINTOSH) { CMD + "Z" }
        bind { CTRL + "Z" }
    }

    @Bean(name = ["imageToolRedoShortcut"])
    fun imageToolRedoShortcut(): LocalizedKeyStroke = newKeyStroke("image-tool.redo") {
        name = "ImageTool_Redo"
        // Redo is undo's chord plus SHIFT on both bindings.
        bind(UserOS.MACINTOSH) { CMD + SHIFT + "Z" }
        bind { CTRL + SHIFT + "Z" }
    }
}
