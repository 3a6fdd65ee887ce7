@file:JvmName("IssueUpdateBySystemUserEnabledKt")

package jetbrains.youtrack.persistent

/**
 * Exposes the singleton to Java callers under a stable class name.
 */
fun getIssueUpdateBySystemUserEnabled(): IssueUpdateBySystemUserEnabled = IssueUpdateBySystemUserEnabled
