/*
 * Accessors that fetch shared beans from the service locator on each read, plus the all-users
 * group found by a query; the get functions give the same values as plain functions.
 */
package jetbrains.youtrack.core.persistent

import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.env.Environment
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query

val persistentEntityStore: PersistentEntityStoreImpl
    /**
     * Fixes the JVM getter name, since the default getPersistentEntityStore would clash with the
     * function of that name below.
     */
    @JvmName("persistentEntityStore")
    get() = ServiceLocator.getBean("persistentEntityStore") as PersistentEntityStoreImpl

fun getPersistentEntityStore(): PersistentEntityStoreImpl = persistentEntityStore

/**
 * The Xodus environment that holds the persistent entity store.
 */
val persistentDataEnvironment: Environment
    get() = persistentEntityStore.environment

/**
 * The group every user belongs to.
 */
val xdAllUsersGroup: XdUserGroup
    /**
     * Renamed for the same clash with getXdAllUsersGroup; the query runs again on each read.
     */
    @JvmName("xdAllUsersGroup")
    get() = XdUserGroup.query(XdUserGroup::allUsersGroup eq true).first()

fun getXdAllUsersGroup(): XdUserGroup = xdAllUsersGroup

val logicalDeleteEntityHandlerRegistry: LogicalDeleteEntityHandlerRegistry
    get() = ServiceLocator.getBean("logicalDeleteEntityHandlerRegistry") as LogicalDeleteEntityHandlerRegistry

val issueNumberProvider: ProjectDocumentNumberProvider
    get() = ServiceLocator.getBean("issueNumberProvider") as ProjectDocumentNumberProvider
