/*
 * Exposes the userJobTypeMapping bean, fetched from ServiceLocator on every read.
 */
@file:JvmName("UserJobTypeMappingKt")

package jetbrains.charisma.executor

import jetbrains.youtrack.spring.runtime.ServiceLocator

val userJobTypeMapping: UserJobTypeMapping
    get() = ServiceLocator.getBean("userJobTypeMapping") as UserJobTypeMapping
