/*
 * Registers the Jackson mapper that getObjectMapper looks up by the bean name
 * integrationsObjectMapper, configured with Kotlin support.
 */
package jetbrains.youtrack.misc.integration

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.PropertyAccessor
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class IntegrationObjectMapperConfiguration {
    @Bean(name = ["integrationsObjectMapper"])
    open fun getObjectMapper(): ObjectMapper {
        val mapper = ObjectMapper()
            .registerKotlinModule()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        return mapper
    }
}
