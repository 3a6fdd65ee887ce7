package jetbrains.charisma.persistence.customfields

import jetbrains.charisma.plugins.CustomFieldType
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The custom field types that the plugins register as beans; none when no plugin brings one.
 */
@Component("fieldTypesHolder")
class FieldTypesHolder {
    @Autowired(required = false)
    var allTypes: List<CustomFieldType<*, *>> = emptyList()
}
