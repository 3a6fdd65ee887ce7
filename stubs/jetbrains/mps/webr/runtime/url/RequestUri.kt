// Stands in for the old web framework's request path (outside code), written from this project's callers.
package jetbrains.mps.webr.runtime.url

import javax.servlet.http.HttpServletRequest

/** The path of a request below its context, as decoded elements ("/_persistent/a.png" gives "_persistent", "a.png"). */
class RequestUri(val elements: List<String>) {
    constructor(request: HttpServletRequest) : this(split((request.servletPath ?: "") + (request.pathInfo ?: "")))

    fun getElement(index: Int): String? = elements.getOrNull(index)

    override fun toString(): String = elements.joinToString("/", prefix = "/")

    companion object {
        private fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
    }
}
