package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.spring.runtime.ServiceLocator

open class FieldTypes {
    companion object {
        /**
         * Resolved from the bean on every access, so the list is never cached here.
         */
        private val allTypes: List<CustomFieldType<*, *>>
            get() = (ServiceLocator.getBean("fieldTypesHolder") as FieldTypesHolder).allTypes

        @JvmStatic
        fun getSupportedTypes(): List<String> = allTypes.map { it.name }

        /**
         * Names match case-insensitively. Returns false where toValueType would throw.
         */
        @JvmStatic
        fun isSupportedType(name: String) = allTypes.firstOrNull { it.name.equals(name, true) } != null

        /**
         * Throws NoSuchElementException when no type matches. Check isSupportedType first.
         */
        @JvmStatic
        fun toValueType(name: String): String = allTypes.first { it.name.equals(name, true) }.valueType
    }
}
