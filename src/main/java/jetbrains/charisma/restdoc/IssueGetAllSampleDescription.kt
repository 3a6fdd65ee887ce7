package jetbrains.charisma.restdoc

internal object IssueGetAllSampleDescription : () -> String {
    override fun invoke(): String {
        // &#35; is the HTML entity for #, so the query reads for: me #Unresolved.
        return """
            Let's get the list of issues filtered by the search query <code>for: me &#35;Unresolved</code>. For each issue, we'll request its database ID, summary, description, and the reporter.
        """.trimIndent()
    }
}
