package jetbrains.charisma.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.parser.IPrefixTreeCreator
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.IdentityPrefixCollection
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.api.PrefixIterator
import jetbrains.youtrack.parser.api.TreeKeyLocation
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * The user trees: every user under the login and the words of the full name, and "me" for the current user. The
 * trees are made with the others; the users are put in by installUsers at start, and kept in step from then on.
 * User values name no field by themselves, so they are looked up after a field name only.
 */
@Component("userPrefixTreeCreator")
class UserPrefixTreeCreatorImpl(@Autowired userTreeKey: UserTreeKey)
    : XdSpaceSeparatedInstaller<XdUser>(userTreeKey), UserPrefixTreeCreator, IPrefixTreeCreator {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override val ordinal: Int
        get() = 20

    override fun addPrefixTreeTo(trees: IPrefixTrees) {
        trees.putTree(userTreeKey, createUserTree(), TreeKeyLocation.NONE, TreeKeyLocation.PRIMARY, null)
        trees.putTree(myTreeKey, prefixIterableFactory.createPrefixTree(), TreeKeyLocation.NONE, TreeKeyLocation.PRIMARY, null)
        trees.putReadOnlyTree(notInstalledUsersTreeKey, createNotInstalledUsersTree(), TreeKeyLocation.NONE, TreeKeyLocation.MINOR, null)
    }

    @Suppress("UNCHECKED_CAST")
    override fun createUserTree() = prefixIterableFactory.createPrefixTree() as IdentityPrefixCollection<BaseFieldValue<XdUser>>

    /**
     * No sign-in service offers users that are not here yet, so this tree is empty.
     */
    @Suppress("UNCHECKED_CAST")
    override fun createNotInstalledUsersTree() = prefixIterableFactory.createPrefixTree() as PrefixIterable<BaseFieldValue<XdUser>>

    /**
     * The users of the tree that may read issues in all the projects and are members of any of the organizations.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getUserTreeDelegate(tree: PrefixIterable<BaseFieldValue<XdUser>>, allProjects: Iterable<XdProject>?,
                                     anyOrganizations: Iterable<XdOrganization>?): IdentityPrefixCollection<BaseFieldValue<XdUser>> =
            FilteredUserTree(tree as IdentityPrefixCollection<BaseFieldValue<XdUser>>) { user ->
                (allProjects == null || user.hasPermissionInProject(Permission.READ_ISSUE, *allProjects.toList().toTypedArray())) &&
                        (anyOrganizations == null || anyOrganizations.any { user in it.users })
            }

    override fun recalculateUserTree() {
        prefixTrees.putTree(userTreeKey, createUserTree(), TreeKeyLocation.NONE, TreeKeyLocation.PRIMARY, null)
        install(XdUser.all().asIterable())
    }

    override fun installUsers() {
        install(XdUser.all().asIterable())
        val me = localizer.localizedMsg("youtrack.single_user_field_type.me")
        add(myTreeKey, me, MyFieldValue(me))
        listen()
    }

    override fun listen() {
        transientChangesMultiplexer.addListener(XdUser, this)
    }

    override fun getOption(entity: XdUser): String = entity.fullName

    override fun getKey(entity: XdUser): Iterable<Pair<String, Int>> = super.getKey(entity) + (entity.login to 0)

    override fun requiresUpdate(old: XdUser, current: XdUser): Boolean = super.requiresUpdate(old, current) || old.login != current.login

    override fun createFieldValue(key: Pair<String, Int>, entity: XdUser): BaseFieldValue<XdUser> =
            if (key.first == entity.login) UserFieldValue(entity, entity.login, entity.fullName, 0, false)
            else UserFieldValue(entity, entity.fullName, entity.login, key.second, key.second == 0)

    /**
     * Reads only the users that [accepts] takes; puts and removes go to the tree.
     */
    private class FilteredUserTree(private val tree: IdentityPrefixCollection<BaseFieldValue<XdUser>>, accepts: (XdUser) -> Boolean)
        : IdentityPrefixCollection<BaseFieldValue<XdUser>> by tree {
        private val filter = IPredicate { it is BaseFieldValue<*> && (it.fieldValue as? XdUser)?.let(accepts) == true }

        private fun IPredicate?.andFilter() = IPredicate { filter.matches(it) && (this == null || this.matches(it)) }

        override fun find(key: String, predicate: IPredicate?) = tree.find(key, predicate.andFilter())

        override fun findAll(predicate: IPredicate?) = tree.findAll(predicate.andFilter())

        override fun prefixIterator(): PrefixIterator<BaseFieldValue<XdUser>> = tree.prefixIterator().let { inner ->
            object : PrefixIterator<BaseFieldValue<XdUser>> by inner {
                override fun getValues(predicate: IPredicate?) = inner.getValues(predicate.andFilter())

                override fun getDescendantValues(predicate: IPredicate?) = inner.getDescendantValues(predicate.andFilter())
            }
        }
    }
}
