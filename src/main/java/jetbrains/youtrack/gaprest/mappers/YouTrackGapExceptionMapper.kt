package jetbrains.youtrack.gaprest.mappers

import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

/** Exception mappers of the application answer with an error JSON body. */
interface YouTrackGapExceptionMapper {
    fun jsonResponse(status: Int): Response.ResponseBuilder = Response.status(status).type(MediaType.APPLICATION_JSON_TYPE)

    /** The exception classes this mapper answers for; null for every class of its type. */
    fun getInterceptedClasses(): Collection<Class<*>>? = null
}
