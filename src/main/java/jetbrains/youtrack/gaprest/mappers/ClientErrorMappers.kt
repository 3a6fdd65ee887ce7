package jetbrains.youtrack.gaprest.mappers

import javax.mail.internet.ParseException
import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.exodus.database.exceptions.DataIntegrityViolationException
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.core.LogicException
import kotlinx.dnq.RequiredPropertyUndefinedException
import org.springframework.stereotype.Service

/** The code's own refusals of a request answer [status] with the code's message for the user. */
abstract class ClientErrorMapper<E : Throwable>(private val status: Response.Status) : ExceptionMapper<E>, YouTrackGapExceptionMapper {
    open fun message(exception: E): String? = exception.message

    override fun toResponse(exception: E): Response =
        jsonResponse(status.statusCode).entity(ApiError(status.reasonPhrase, message(exception) ?: status.reasonPhrase)).build()
}

/** A rule of the application refused the request. */
@Service
@Provider
class LogicExceptionMapper : ClientErrorMapper<LogicException>(Response.Status.BAD_REQUEST)

/** A constraint of the store refused the change: the messages of its violations. */
@Service
@Provider
class DataIntegrityViolationExceptionMapper : ClientErrorMapper<DataIntegrityViolationException>(Response.Status.BAD_REQUEST) {
    override fun message(exception: DataIntegrityViolationException): String = exception.displayMessage
}

/** A required value of a new entity is not set. */
@Service
@Provider
class RequiredPropertyUndefinedExceptionMapper : ClientErrorMapper<RequiredPropertyUndefinedException>(Response.Status.BAD_REQUEST)

/** The request names an entity that is not (or no longer) in the store. */
@Service
@Provider
class EntityRemovedInDatabaseExceptionMapper : ClientErrorMapper<EntityRemovedInDatabaseException>(Response.Status.NOT_FOUND)

/** An e-mail address that does not parse (a test e-mail with no sender or a bad one). */
@Service
@Provider
class MailParseExceptionMapper : ClientErrorMapper<ParseException>(Response.Status.BAD_REQUEST)

/** A change that is not made here (organizations are changed in the hub only). */
@Service
@Provider
class UnsupportedOperationExceptionMapper : ClientErrorMapper<UnsupportedOperationException>(Response.Status.METHOD_NOT_ALLOWED)
