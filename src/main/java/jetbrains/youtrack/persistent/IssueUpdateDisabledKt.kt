/*
 * Exposes the IssueUpdateDisabled object as a top-level property for Java and Kotlin callers.
 */
@file:JvmName("IssueUpdateDisabledKt")

package jetbrains.youtrack.persistent

val issueUpdateDisabled: IssueUpdateDisabled
    get() = IssueUpdateDisabled
