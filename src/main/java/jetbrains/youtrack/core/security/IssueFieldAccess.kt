package jetbrains.youtrack.core.security

/**
 * Issue fields are either public or private; private ones need the private issue permissions.
 */
enum class IssueFieldAccess {
    PUBLIC,
    PRIVATE
}
