/*
 * Serves the REST API's OpenAPI description as JSON at openapi.json. On each GET, a shared
 * SwaggerGenerator builds the model from a base URL taken from the incoming request, and a Jackson
 * mapper configured once per instance turns it into indented JSON. resolveUser attributes every
 * call to the guest user.
 */
package jetbrains.youtrack.rest

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.module.SimpleModule

import io.swagger.v3.core.jackson.mixin.ExampleMixin
import io.swagger.v3.core.jackson.mixin.MediaTypeMixin
import io.swagger.v3.core.jackson.mixin.SchemaMixin
import io.swagger.v3.core.util.ObjectMapperFactory
import io.swagger.v3.oas.models.examples.Example
import io.swagger.v3.oas.models.media.MediaType
import io.swagger.v3.oas.models.media.Schema
import io.swagger.v3.oas.models.security.SecurityScheme

import javax.servlet.http.HttpServletRequest
import javax.ws.rs.GET
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.container.ContainerRequestContext
import javax.ws.rs.core.Context
import javax.ws.rs.core.Response

import jetbrains.charisma.main.config.ConfigurationUtil
import jetbrains.charisma.service.userService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.core.configuration.centralManager
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.doc.model.generator.SecurityTypeSerializer
import jetbrains.youtrack.gaprest.doc.model.generator.SwaggerGenerator
import jetbrains.youtrack.gaprest.filters.CustomAuthResource

import org.springframework.stereotype.Component

@Path("openapi.json")
@Component
class OpenApiResource : Resource<Entity>, CustomAuthResource {
    @Context
    private lateinit var request: HttpServletRequest

    /**
     * Created on first use, then reused for every request; the last argument is a hosted-terms
     * link or a license link, depending on whether the installation is hosted.
     */
    private val generator by lazy {
        val applicationVersion = centralManager.applicationVersion

        SwaggerGenerator(
            applicationVersion,
            "YouTrack REST API",
            "YouTrack issue tracking and project management system",
            if (ConfigurationUtil.isYoutrackHosted()) "https://vendor.example/legal/docs/cloud-terms" else "https://vendor.example/buy/license.html"
        )
    }

    /**
     * Strict generic swagger mapper with indented output, plus the custom serializer and mixins
     * below, all set up once when the resource is constructed.
     */
    private val objectMapper: ObjectMapper = run {
        val mapper = ObjectMapperFactory.buildStrictGenericObjectMapper()
        mapper.enable(SerializationFeature.INDENT_OUTPUT)

        val module = SimpleModule()
        // Values of SecurityScheme.Type are written by SecurityTypeSerializer rather than
        // Jackson's default enum output.
        module.addSerializer(SecurityScheme.Type::class.java, SecurityTypeSerializer())
        mapper.registerModule(module)
        // swagger's own views of its models, so their internal flags (exampleSetFlag, types, ...) stay out
        mapper.addMixIn(Schema::class.java, SchemaMixin::class.java)
        mapper.addMixIn(MediaType::class.java, MediaTypeMixin::class.java)
        mapper.addMixIn(Example::class.java, ExampleMixin::class.java)

        mapper
    }

    /**
     * Credentials are not examined; every request to this resource resolves to the guest user.
     */
    override fun resolveUser(req: ContainerRequestContext): XdUser {
        return userService.guest
    }

    @GET
    @Produces("application/json")
    fun get(): Response =
        Response.ok(objectMapper.writeValueAsString(generator.generate("${request.scheme}://${request.serverName}:${request.serverPort}${request.contextPath}"))).build()
}
