/*
 * Supplies, as a zero-argument function, the sample request URL for the current-user resource
 * documentation.
 */
package jetbrains.charisma.restdoc

object MeUserResourceExampleUrl : () -> String {
    override operator fun invoke(): String {
        // Parenthesized lists in the fields parameter pick nested attributes, down to profile date
        // format, time zone, notification and time tracking settings.
        return "https://example.youtrack.cloud/api/users/me?fields=id,login,name,email,savedQueries(name,id)," +
                "tags(name,id),profiles(" +
                "general(dateFieldFormat(presentation,pattern,datePattern),timezone(presentation,offset))," +
                "notifications(notifyOnOwnChanges,emailNotificationsEnabled,mentionNotificationsEnabled," +
                "autoWatchOnUpdate,autoWatchOnVote,autoWatchOnComment,usePlainTextEmails,mailboxIntegrationNotificationsEnabled)," +
                "timetracking(periodFormat(id))" +
                ")"
    }
}
