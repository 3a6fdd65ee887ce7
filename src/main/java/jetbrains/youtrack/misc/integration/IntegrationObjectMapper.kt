/*
 * Fetches the Spring bean named integrationsObjectMapper and casts it to Jackson's ObjectMapper.
 */
package jetbrains.youtrack.misc.integration

import com.fasterxml.jackson.databind.ObjectMapper

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getObjectMapper() = ServiceLocator.getBean("integrationsObjectMapper") as ObjectMapper
