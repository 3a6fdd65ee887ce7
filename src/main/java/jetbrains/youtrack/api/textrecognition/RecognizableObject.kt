package jetbrains.youtrack.api.textrecognition

import java.io.InputStream

/**
 * A picture whose text is to be recognized.
 */
interface RecognizableObject {
    val id: String
    val uuid: String
    val name: String
    val created: Long
    val submitted: Long
    val content: InputStream?
    val extension: String?
    val mimeType: String?
    val height: Int?
    val width: Int?
    val removed: Boolean

    /**
     * The same object as stored now, or null when it is gone.
     */
    fun refreshed(): RecognizableObject?
}
