/*
 * Lets a persistent file give its own link through fileUrl(file).
 */
package jetbrains.youtrack.api.misc

import jetbrains.youtrack.core.persistent.XdPersistentFile

fun XdPersistentFile.fileUrl(): String = fileUrl(this)
