/*
 * Two preset roles, each a display name plus a permission list that is built from the Permission
 * enum once, when this enum class is initialized.
 */
package jetbrains.youtrack.core.security

/**
 * The roles every installation starts with.
 */
enum class DefaultRole(val roleName: String, val permissions: List<Permission>) {
    SYSTEM_ADMIN("System Admin", Permission.values().toList()),
    /**
     * Keeps every permission typed Issue, IssueComment, IssueAttachment or Project, plus six named
     * ones. For example, READ_PROJECT_BASIC is kept because of its type, while CREATE_USER is left
     * out.
     */
    PROJECT_ADMIN("Project Admin", Permission.values().filter {
        it.entityType in setOf("Issue", "IssueComment", "IssueAttachment", "Project") ||
                it in setOf(Permission.PRIVATE_READ_ISSUE, Permission.VIEW_VOTERS, Permission.READ_HIDDEN_STUFF,
                        Permission.READ_USER_BASIC, Permission.READ_USERGROUP, Permission.READ_ORGANIZATION)
    });

    fun getName() = roleName
}
