package jetbrains.charisma.persistent.link

import com.jetbrains.teamsys.dnq.database.EntityOperations
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import kotlin.reflect.KMutableProperty1

object CustomChildLinkSequenceResourceFactory : ResourceFactory<IssueLink, Collection<Issue>> {
    override fun getSubResourceForEntity(parent: IssueLink,
                                         property: KMutableProperty1<IssueLink, Collection<Issue>>,
                                         meta: MetaData<IssueLink, Collection<Issue>>): Any =
        object : ChildLinkSequenceResource<IssueLink, Issue>(parent, property, meta) {
            // Looks the issue up in the current session; removed issues are not found
            override fun doFind(value: Issue): Issue? {
                // The issue is re-resolved as the body names it (by id or idReadable; none answers
                // 400, an unknown one 404) instead of using the passed object, so the removal check
                // sees this transaction's state.
                val result = value.find().entity
                if (EntityOperations.isRemoved(result)) {
                    return null
                }
                // The result is wrapped with the argument's source class, so it keeps the caller's
                // concrete Issue type.
                return XodusDatabase.wrap(value.sourceClazz(), result) as Issue
            }

            override fun getElementResource(element: Issue): Any =
                object : ChildLinkSequenceElementResource<IssueLink, Issue>(element, this, meta), DelegateBasedSubResourceGetter<Issue> {}
        }
}
