/*
 * Maps a ParseErrorException to an HTTP 400 JSON response. The body carries the exception message,
 * the offending field and one ApiError per parse error.
 */
package jetbrains.charisma.persistent

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.charisma.parser.search.ParseErrorException
import jetbrains.gap.resource.error.ApiError
import jetbrains.youtrack.gaprest.mappers.YouTrackGapExceptionMapper
import mu.KLogging
import org.springframework.stereotype.Service

@Service
@Provider
class ParseErrorExceptionMapper : KLogging(),  ExceptionMapper<ParseErrorException>, YouTrackGapExceptionMapper {
  override fun toResponse(exception: ParseErrorException): Response {
    return jsonResponse(400)
        .entity(ParseApiErrors(exception.message, exception.field, exception.toApiErrors()))
        .build()
  }

  /**
   * If converting the errors throws, the failure is logged and an empty list is used, so the 400
   * response is still built.
   */
  private fun ParseErrorException.toApiErrors() = try {
    errors.map { ApiError(it.message) }
  } catch (e: Exception) {
    logger.error(e) { "toApiErrors" }
    emptyList<ApiError>()
  }

  /**
   * Reports ParseErrorException as the only class this mapper intercepts.
   */
  override fun getInterceptedClasses(): Collection<Class<*>>? {
    return listOf(ParseErrorException::class.java)
  }
}

/**
 * Body of the 400 response; errorMessage can be null because the exception message is nullable.
 */
data class ParseApiErrors(
    val errorMessage: String?,
    val field: String,
    val errors: Iterable<ApiError>
)
