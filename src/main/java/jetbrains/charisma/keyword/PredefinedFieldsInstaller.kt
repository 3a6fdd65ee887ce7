package jetbrains.charisma.keyword

import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Puts every alias of the predefined fields into the tree of field names, so that queries find the fields by them.
 */
@Component
class PredefinedFieldsInstaller(@Autowired categoryTreeKey: CategoryTreeKey)
    : PrefixTreeInstaller<PredefinedField, BaseFieldNode<*>>(categoryTreeKey), IPrefixTreeInstaller {

    @Autowired
    private lateinit var fields: List<PredefinedField>

    override fun add(entity: PredefinedField) {
        for (alias in entity.aliases) {
            add(treeKey, alias.alias, BaseFieldNode(entity, alias))
        }
    }

    override fun install() = install(fields)
}
