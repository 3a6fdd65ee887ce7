/*
 * Lists every permission. Constants declared without arguments have a null entityType and
 * operation, so PermissionAux.findPermission, which scans values() in declaration order, can never
 * return them. Each type and operation pair is declared at most once, so that lookup has a single
 * answer.
 */
package jetbrains.youtrack.core.security

/**
 * A right that roles grant, in the projects of the role's scope or everywhere. Where a permission
 * stands for an operation on entities of one type, it names both.
 */
enum class Permission(val entityType: String? = null, val operation: Operation? = null) {
    READ_ISSUE("Issue", Operation.READ),
    CREATE_ISSUE("Issue", Operation.CREATE),
    UPDATE_ISSUE("Issue", Operation.UPDATE),
    DELETE_ISSUE("Issue", Operation.DELETE),
    /**
     * Has no type or operation, so findPermission("Issue", READ) yields READ_ISSUE and never this
     * constant.
     */
    PRIVATE_READ_ISSUE,
    PRIVATE_UPDATE_ISSUE("Issue", Operation.PRIVATE_UPDATE),
    VIEW_WATCHERS("Issue", Operation.VIEW_WATCHERS),
    /**
     * The lookup goes by the operation, so findPermission("Issue", UPDATE_WATCHES) lands here
     * despite the differing names.
     */
    UPDATE_WATCHERS("Issue", Operation.UPDATE_WATCHES),
    VIEW_VOTERS,
    LINK_ISSUE("Issue", Operation.LINK),
    READ_HIDDEN_STUFF,

    READ_COMMENT("IssueComment", Operation.READ),
    CREATE_COMMENT("IssueComment", Operation.CREATE),
    UPDATE_COMMENT("IssueComment", Operation.UPDATE),
    UPDATE_NOT_OWN_COMMENT("IssueComment", Operation.UPDATE_NOT_OWN),
    DELETE_COMMENT("IssueComment", Operation.DELETE),
    DELETE_NOT_OWN_COMMENT("IssueComment", Operation.DELETE_NOT_OWN),

    /**
     * Attachments have no READ entry, so findPermission("IssueAttachment", READ) throws
     * IllegalArgumentException.
     */
    CREATE_ATTACHMENT_ISSUE("IssueAttachment", Operation.CREATE),
    UPDATE_ATTACHMENT_ISSUE("IssueAttachment", Operation.UPDATE),
    DELETE_ATTACHMENT_ISSUE("IssueAttachment", Operation.DELETE),

    /**
     * READ_PROJECT_BASIC and READ_USER_BASIC are the only READ_BASIC permissions, and
     * Operation.isRead counts both as reads.
     */
    READ_PROJECT_BASIC("Project", Operation.READ_BASIC),
    READ_PROJECT("Project", Operation.READ),
    UPDATE_PROJECT("Project", Operation.UPDATE),
    DELETE_PROJECT("Project", Operation.DELETE),

    READ_USER_BASIC("User", Operation.READ_BASIC),
    READ_USER("User", Operation.READ),
    CREATE_USER("User", Operation.CREATE),
    UPDATE_USER("User", Operation.UPDATE),
    DELETE_USER("User", Operation.DELETE),
    READ_PROFILE,

    READ_USERGROUP("UserGroup", Operation.READ),
    CREATE_USERGROUP("UserGroup", Operation.CREATE),
    UPDATE_USERGROUP("UserGroup", Operation.UPDATE),
    DELETE_USERGROUP("UserGroup", Operation.DELETE),

    /**
     * Organization has no CREATE entry, so asking findPermission for one throws.
     */
    READ_ORGANIZATION("Organization", Operation.READ),
    UPDATE_ORGANIZATION("Organization", Operation.UPDATE),
    DELETE_ORGANIZATION("Organization", Operation.DELETE),

    /**
     * The watch folder and admin permissions have no type, so they are reached only by constant or
     * key.
     */
    CREATE_WATCH_FOLDER,
    UPDATE_WATCH_FOLDER,
    DELETE_WATCH_FOLDER,
    SHARE_WATCH_FOLDER,

    ADMIN_READ_APP,
    /**
     * The key is the constant's name, so renaming a constant changes the key that requests must
     * send.
     */
    ADMIN_UPDATE_APP;

    /**
     * The name a request uses for the permission.
     */
    val key: String get() = name
}
