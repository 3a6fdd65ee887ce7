package jetbrains.charisma.persistent

/**
 * A value that a plugin adds to a project, served under the project's plugins.
 */
interface ProjectPlugin
