/*
 * Exposes the parser's prefix tree keys as top-level properties. Each property looks up its named
 * Spring bean on every read and casts it. Five properties are typed by their concrete key class;
 * the system user key is typed only by the generic interface.
 */
package jetbrains.charisma.parser

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.spring.runtime.ServiceLocator

val userGroupTreeKey: UserGroupTreeKey
    get() = ServiceLocator.getBean("userGroupTreeKey") as UserGroupTreeKey


val userTreeKey: UserTreeKey
    get() = ServiceLocator.getBean("userTreeKey") as UserTreeKey


val myTreeKey: MyTreeKey
    get() = ServiceLocator.getBean("myTreeKey") as MyTreeKey


val tagTreeKey: TagTreeKey
    get() = ServiceLocator.getBean("tagTreeKey") as TagTreeKey


val notInstalledUsersTreeKey: NotInstalledUsersTreeKey
    get() = ServiceLocator.getBean("notInstalledUsersTreeKey") as NotInstalledUsersTreeKey


/**
 * Because of type erasure, this cast checks only that the bean is an IdentityPrefixCollectionKey.
 * The element type BaseFieldValue<XdUser> is not verified at runtime.
 */
val systemUserTreeKey: IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
    get() = ServiceLocator.getBean("systemUserTreeKey") as IdentityPrefixCollectionKey<BaseFieldValue<XdUser>>
