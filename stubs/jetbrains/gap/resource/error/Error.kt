// Stand-in for the outside REST resource framework jetbrains.gap (error bodies).
package jetbrains.gap.resource.error

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.exc.MismatchedInputException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.UndeclaredThrowableException
import javax.ws.rs.BadRequestException
import javax.ws.rs.WebApplicationException
import javax.ws.rs.core.Context
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Providers

/** The JSON body of an error response. */
@JsonInclude(JsonInclude.Include.NON_NULL)
class ApiError(
    @get:JsonProperty("error") val error: String?,
    @get:JsonProperty("error_description") val errorDescription: String? = null
)

/** A request body whose entity type doesn't fit the expected one. */
class BadEntityTypeException(actual: Class<*>, expected: Class<*>, message: String? = null) :
    BadRequestException(message ?: "Entity of type ${actual.simpleName} can't be used as ${expected.simpleName}")

/**
 * Turns exceptions into ApiError JSON with the status the code raised: a request body that isn't JSON or doesn't fit
 * its types answers 400, other errors 500. An error thrown through reflection (a property read for the answer) is
 * answered as itself, by the mapper of its class.
 */
class ApiErrorMapper : ExceptionMapper<Throwable> {
    @Context
    private var providers: Providers? = null

    override fun toResponse(e: Throwable): Response {
        val cause = e.cause
        if (cause != null && (e is InvocationTargetException || e is UndeclaredThrowableException || cause.isBadBody() && e !is WebApplicationException))
            return providers?.getExceptionMapper(cause.javaClass)?.toResponse(cause) ?: toResponse(cause)
        val status = (e as? WebApplicationException)?.response?.status ?: if (e.isBadBody()) 400 else 500
        if (status >= 500) org.slf4j.LoggerFactory.getLogger(ApiErrorMapper::class.java).error(e.message, e)
        val reason = Response.Status.fromStatusCode(status)?.reasonPhrase ?: "Error"
        return Response.status(status).type(MediaType.APPLICATION_JSON_TYPE)
            .entity(ApiError(reason, (e as? JsonProcessingException)?.originalMessage ?: e.message ?: reason)).build()
    }

    private fun Throwable.isBadBody() = this is JsonParseException || this is MismatchedInputException
}
