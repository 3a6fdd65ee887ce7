/*
 * Looks up the watch rule audit listener bean from the service locator on every access.
 */
@file:JvmName("WatchRuleAuditListenerKt")

package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.spring.runtime.ServiceLocator

val watchRuleAuditListener: WatchRuleAuditListener
    get() = ServiceLocator.getBean("watchRuleAuditListener") as WatchRuleAuditListener
