@file:JvmName("UserJobTypeMappingKt")

package jetbrains.charisma.executor

import jetbrains.youtrack.spring.runtime.ServiceLocator

fun getUserJobTypeMapping(): UserJobTypeMapping = ServiceLocator.getBean("userJobTypeMapping") as UserJobTypeMapping
