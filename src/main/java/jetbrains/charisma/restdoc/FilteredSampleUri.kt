package jetbrains.charisma.restdoc

object FilteredSampleUri : () -> String {
    /**
     * &amp; is HTML-escaped; customFields is repeated once per field: type, assignee, priority.
     */
    override fun invoke() = "https://example.youtrack.cloud/api/tags/6-4/issues?fields=id,idReadable,summary,customFields(name,value(name))&amp;customFields=type&amp;customFields=assignee&amp;customFields=priority"
}
