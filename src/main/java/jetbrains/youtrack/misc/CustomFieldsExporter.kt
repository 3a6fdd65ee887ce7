package jetbrains.youtrack.misc

import jetbrains.youtrack.spring.runtime.ServiceLocator

/**
 * Looked up from the service locator on every access and never cached.
 */
val customFieldsExporterFactory: CustomFieldsExporterFactory get() = ServiceLocator.getBean("customFieldsExporterFactory") as CustomFieldsExporterFactory
