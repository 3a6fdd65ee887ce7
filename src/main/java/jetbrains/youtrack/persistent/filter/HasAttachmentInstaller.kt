/*
 * Registers the "has attachment" phrase in the custom prefix tree. The phrase is split into words,
 * and each word is added with its own HasAttachmentFieldValue that carries that word's start
 * offset.
 */
package jetbrains.youtrack.persistent.filter

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.parser.api.PrefixCollectionKey
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
internal class HasAttachmentInstaller public constructor(@Autowired customTreeKey: CustomTreeKey) : PrefixTreeInstaller<Any, Any>(customTreeKey as PrefixCollectionKey<Any, Any>), IPrefixTreeInstaller {

    override public fun install() {
        for (word in PrefixTreeInstaller.splitWords(HasAttachmentFieldValue.Companion.HAS_ATTACHMENT, 0)) {
            // word.second becomes the value's matchingStart.
            add(treeKey, word.first, HasAttachmentFieldValue(word.second))
        }
    }
}
