package jetbrains.charisma.keyword

import jetbrains.charisma.parser.myTreeKey
import jetbrains.youtrack.api.parser.IFieldValue
import org.springframework.stereotype.Component

/**
 * The "me" value is the one value of the my-tree (UserPrefixTreeCreatorImpl.installUsers puts it there).
 */
@Component("userFieldService")
class UserFieldServiceImpl : UserFieldService {
    override fun findMeFieldValue(): IFieldValue<*>? = prefixTrees.read(myTreeKey) { tree -> tree.findAll(null).firstOrNull() }
}
