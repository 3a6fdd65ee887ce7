/*
 * Maps webr UnauthorizedException to an HTTP 401 JSON response whose body is an ApiError saying
 * "Unauthorized". It is registered both as a JAX-RS provider and as a Spring service, and it
 * builds the response with jsonResponse from YouTrackGapExceptionMapper.
 */
package jetbrains.charisma.main

import javax.ws.rs.core.Response
import javax.ws.rs.ext.ExceptionMapper
import javax.ws.rs.ext.Provider
import jetbrains.gap.resource.error.ApiError
import jetbrains.mps.webr.rpc.rest.provider.exception.UnauthorizedException
import jetbrains.youtrack.gaprest.mappers.YouTrackGapExceptionMapper
import org.springframework.stereotype.Service

@Provider
@Service
class WebrUnauthorizedExceptionMapper : ExceptionMapper<UnauthorizedException>, YouTrackGapExceptionMapper {
    /**
     * The exception's details are not used, so every unauthorized failure produces the same body.
     */
    override fun toResponse(exception: UnauthorizedException?): Response {
        return jsonResponse(401)
                .entity(
                        ApiError("Unauthorized"))
                .build()
    }
}
