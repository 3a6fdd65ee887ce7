package jetbrains.youtrack.gaprest.doc.model.generator

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.databind.JsonSerializer
import com.fasterxml.jackson.databind.SerializerProvider
import io.swagger.v3.oas.models.security.SecurityScheme

/** Writes a security scheme type under its OpenAPI name (`http`, `apiKey`, ...), not its constant name. */
class SecurityTypeSerializer : JsonSerializer<SecurityScheme.Type>() {
    override fun serialize(value: SecurityScheme.Type, gen: JsonGenerator, serializers: SerializerProvider) {
        gen.writeString(value.toString())
    }
}
