/*
 * Holds the parts of one stack-trace frame and turns them into a link: linkText shows file name,
 * extension and line, and linkAttributes give the derived path and line number under two keys
 * each.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.CustomBlock

class ExceptionFilePath(val packageName: String,
                        val fullPrefix: String,
                        val lineNumber: String,
                        val fileName: String,
                        val extension: String) : CustomBlock() {

    val linkAttributes: Map<String, String>
        get() {
            val filePath = filePath
            return mapOf("class" to "dsLink",
                    "txt" to filePath,
                    "data-file-path" to filePath,
                    "lne" to lineNumber,
                    "data-line-number" to lineNumber)
        }

    val linkText: String
        get() = "$fileName.$extension:$lineNumber"

    // Source path derived from the qualified name: drops the method (and inner class) part
    private val filePath: String
        get() {
            // For "com.example.Foo." with extension java, end is the trailing dot and the path is
            // "com/example/Foo.java"; with no '.' or '$', end is -1 and substring throws.
            val end = Math.max(packageName.lastIndexOf('$'), packageName.lastIndexOf('.'))
            return "${packageName.substring(0, end).replace('.', '/')}.${extension}"
        }
}
