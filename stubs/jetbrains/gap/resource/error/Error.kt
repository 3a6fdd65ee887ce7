// Stand-in for the outside REST resource framework jetbrains.gap (error bodies).
package jetbrains.gap.resource.error

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import javax.ws.rs.BadRequestException
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper

/** The JSON body of an error response. */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ApiError(
    @get:JsonProperty("error") val error: String?,
    @get:JsonProperty("error_description") val errorDescription: String? = null
)

/** A request body whose entity type doesn't fit the expected one. */
class BadEntityTypeException(actual: Class<*>, expected: Class<*>, message: String? = null) :
    BadRequestException(message ?: "Entity of type ${actual.simpleName} can't be used as ${expected.simpleName}")

/** Turns exceptions into ApiError JSON with the status the code raised (500 for other errors). */
class ApiErrorMapper : ExceptionMapper<Throwable> {
    override fun toResponse(e: Throwable): Response {
        val status = (e as? WebApplicationException)?.response?.status ?: 500
        if (status >= 500) org.slf4j.LoggerFactory.getLogger(ApiErrorMapper::class.java).error(e.message, e)
        val reason = Response.Status.fromStatusCode(status)?.reasonPhrase ?: "Error"
        return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE)
            .entity(ApiError(reason, e.message ?: reason)).build()
    }
}
