/*
 * Registers two empty prefix trees, one under the injected project-name key and one under
 * projectShortNameTreeKey. Each is a wildcard prefix collection over a validity-aware tree, with
 * both key locations set to PRIMARY. The two installers for project names and short names fill
 * these trees.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.parser.api.TreeKeyLocation

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class ProjectPrefixTreeCreator : IPrefixTreeCreator {
    override val ordinal: Int = 50

    @Autowired
    lateinit var projectTreeKey: ProjectTreeKey

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(projectTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(
                        prefixIterableFactory.createValidityAwareTree()),
                TreeKeyLocation.PRIMARY, TreeKeyLocation.PRIMARY, null)
        // projectShortNameTreeKey is referenced directly here, whereas projectTreeKey comes
        // through the autowired field.
        trees.putTree(projectShortNameTreeKey,
                prefixIterableFactory.createWildcardPrefixCollection(
                        prefixIterableFactory.createValidityAwareTree()),
                TreeKeyLocation.PRIMARY, TreeKeyLocation.PRIMARY, null)
    }
}
