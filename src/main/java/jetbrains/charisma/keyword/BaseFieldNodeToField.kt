/*
 * Function object that maps a field node to its field, passing null through, for use in sequence
 * mapping.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.youtrack.api.parser.IField

object BaseFieldNodeToField : (BaseFieldNode<*>?) -> IField? {
    override fun invoke(it: BaseFieldNode<*>?): IField? {
        return it?.field
    }
}
