/*
 * Exposes the IssueUpdateBySystemUserEnabled object as a top-level property for Java and Kotlin
 * callers.
 */
@file:JvmName("IssueUpdateBySystemUserEnabledKt")

package jetbrains.youtrack.persistent

val issueUpdateBySystemUserEnabled: IssueUpdateBySystemUserEnabled
    get() = IssueUpdateBySystemUserEnabled
