/*
 * Exposes the issueDuplicateService bean's disabled toggle as a top-level value, looked up once
 * when this file's facade class initialises.
 */
@file:JvmName("IssueDuplicateServiceKt")

package jetbrains.youtrack.service

import jetbrains.youtrack.api.application.ThreadLocalToggle
import jetbrains.youtrack.spring.runtime.ServiceLocator

val issueDuplicateServiceDisabled: ThreadLocalToggle =
    ServiceLocator.getBean<IssueDuplicateService>("issueDuplicateService").disabled
