package jetbrains.charisma.misc

import java.io.File

object FileUtil {
    /** A new empty file in the temporary folder whose name ends with [name]; it is removed when the JVM exits. */
    fun createTempFile(name: String?): File = File.createTempFile("tmp", name?.let { "-$it" }).apply { deleteOnExit() }
}
