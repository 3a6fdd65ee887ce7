package jetbrains.charisma.restdoc

/**
 * The URI for the sample.
 */
internal object CreateIssueUri : Function0<String> {
    /**
     * Only idReadable is requested in the fields query of this sample.
     */
    override fun invoke() = "https://example.youtrack.cloud/api/issues?fields=idReadable"
}
