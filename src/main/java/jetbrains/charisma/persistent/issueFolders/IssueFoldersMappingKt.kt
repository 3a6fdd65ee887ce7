/*
 * Fetches the IssueFoldersMapping bean by its component name on every read of the property.
 */
@file:JvmName("IssueFoldersMappingKt")

package jetbrains.charisma.persistent.issueFolders

import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueFoldersMapping: IssueFoldersMapping
    get() = ServiceLocator.getBean("issueFoldersMapping") as IssueFoldersMapping
