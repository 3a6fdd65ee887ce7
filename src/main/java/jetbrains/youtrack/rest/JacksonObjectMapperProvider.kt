/*
 * Supplies JAX-RS with one shared Jackson ObjectMapper, built when the provider is created and
 * returned for every requested type, null included.
 */
package jetbrains.youtrack.rest

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationIntrospector

import javax.ws.rs.ext.ContextResolver

import org.springframework.stereotype.Component

@Component("jacksonObjectMapperProvider")
class JacksonObjectMapperProvider : ContextResolver<ObjectMapper> {
    override fun getContext(type: Class<*>?): ObjectMapper {
        return mapper
    }

    /**
     * Initialized during construction, before getContext can be called.
     */
    private val mapper: ObjectMapper = createObjectMapper()
    companion object {
        private fun createObjectMapper(): ObjectMapper {
            // Unknown JSON properties are ignored instead of failing; JAXB annotations are
            // consulted first, Jackson annotations fill in what JAXB leaves unset, and a
            // collection's wrapper name becomes its property name.
            val mapper = ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(MapperFeature.USE_WRAPPER_NAME_AS_PROPERTY_NAME, true)
                    .setAnnotationIntrospector(
                        AnnotationIntrospectorPair(
                            JaxbAnnotationIntrospector(),
                            JacksonAnnotationIntrospector()
                        )
                    )
            return mapper
        }
    }
}
