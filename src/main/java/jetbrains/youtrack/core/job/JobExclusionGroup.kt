package jetbrains.youtrack.core.job

/**
 * Jobs submitted exclusively under equal groups never wait side by side: while one of them is
 * queued, the others are not submitted.
 */
data class JobExclusionGroup(val name: String)
