/*
 * An image node marked as video. It uses the destination as the title when none is given, and
 * takes the MIME type from the URL's extension. The companion helpers treat a destination as video
 * if its extension is known or it starts with an https YouTube host.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.Image

class VideoNode(destination: String, title: String?) :
    Image(destination, if (title.isNullOrEmpty()) destination else title) {

    val mime: String? = getMime(destination)

    companion object {
        private val mimeMap = mapOf(
            "mp4" to "video/mp4",
            "mov" to "video/mp4",
            "ogg" to "video/ogg",
            "webm" to "video/webm"
        )

        private val youTubeDomains = setOf("youtube.com", "www.youtube.com", "m.youtube.com", "youtu.be", "www.youtu.be")

        // For example, "clip.MOV?t=1" drops the query, lowercases "MOV" to "mov" and yields
        // "video/mp4". Unknown extensions yield null.
        private fun getMime(url: String) = mimeMap[(url.split("?").first().split(".").last().toLowerCase())]

        fun looksLikeVideo(destination: String) =
            (getMime(destination) != null || looksLikeYouTubeVideo(destination))

        fun looksLikeYouTubeVideo(destination: String) =
            youTubeDomains.any { destination.trim().startsWith("https://$it") }
    }

    val isYouTubeVideo
        get() = looksLikeYouTubeVideo(destination)

    /**
     * Takes the v= parameter up to the next '&'; otherwise the last path segment before any query,
     * as in youtu.be/ID.
     */
    val youTubeVideoId
        get() = if (destination.contains("v=")) destination.split("v=").last()
            .split("&").first() else destination.split("?").first().split("/").last()

    override fun toStringAttributes(): String {
        return "destination=$destination, mime=$mime, youtube"
    }

}
