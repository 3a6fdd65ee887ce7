/*
 * Builds the watcher collection from the owners of the issue's star tags, ignoring the property
 * name and value class.
 */
package jetbrains.charisma.persistent.issue

object IssueWatchersCollectionProvider : Function3<IssueWatchers, String, Class<out IssueWatcher>?, Collection<IssueWatcher>> {
    override fun invoke(self: IssueWatchers, property: String, valueClass: Class<out IssueWatcher>?): Collection<IssueWatcher>
            = IssueWatchersCollection(self.xdEntity.getWatchers(), self.xdEntity)
}
