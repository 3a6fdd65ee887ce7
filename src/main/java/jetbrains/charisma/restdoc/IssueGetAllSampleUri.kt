package jetbrains.charisma.restdoc

internal object IssueGetAllSampleUri : () -> String {
    override fun invoke(): String {
        // The query decodes to "for: me #Unresolved "; the ampersands are written as &amp;
        // entities.
        return "https://example.youtrack.cloud/api/issues?query=for:%20me%20%23Unresolved%20&amp;fields=id,summary,description,reporter(login)"
    }
}
