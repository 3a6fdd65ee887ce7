/*
 * getVisibleFields and isPriorityVisible read the stored id list and resolve it to fields through
 * BaseField. setFieldVisible rewrites the whole list and creates the profile property on its first
 * write.
 */
package jetbrains.charisma.user

import jetbrains.charisma.keyword.BaseField
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdUserProfileProperty
import jetbrains.youtrack.persistent.profile
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

/**
 * Keeps the ids of the fields a user shows in issue lists in a property of the user's profile, comma-separated.
 */
@Component("visibleFieldsProvider")
class VisibleFieldsProviderImpl : VisibleFieldsProvider {

    override fun getVisibleFields(user: XdUser): Iterable<IField> {
        val ids = getVisibleFieldIds(user)
        if (ids.isEmpty()) return emptyList()
        // Ids with no matching field are dropped, and the result follows the stored order: "b,a"
        // gives field b, then field a.
        return BaseField.findCategoryFields { it.field.uniqueId in ids }.distinct().sortedBy { ids.indexOf(it.uniqueId) }.toList()
    }

    override fun setFieldVisible(user: XdUser, field: IField, visible: Boolean) {
        // A field made visible moves to the end: ids [a, b] with a set visible become "b,a"; a
        // field set hidden is only removed.
        val ids = getVisibleFieldIds(user).filter { it != field.uniqueId } + if (visible) listOf(field.uniqueId) else emptyList()
        val profile = user.profile
        val property = profile.properties.query(XdUserProfileProperty::key eq VISIBLE_FIELDS).firstOrNull()
                ?: XdUserProfileProperty.new { key = VISIBLE_FIELDS }.also { profile.properties.add(it) }
        property.value = ids.joinToString(",")
    }

    override fun isPriorityVisible(user: XdUser): Boolean = getVisibleFields(user).any { it.presentation.equals(PRIORITY, ignoreCase = true) }

    /**
     * A missing property or an empty value gives no ids, and the empty pieces of ",," are dropped
     * too.
     */
    private fun getVisibleFieldIds(user: XdUser): List<String> =
            user.profile.properties.query(XdUserProfileProperty::key eq VISIBLE_FIELDS).firstOrNull()?.value
                    ?.split(",")?.filter { it.isNotEmpty() } ?: emptyList()

    companion object {
        private const val VISIBLE_FIELDS = "visibleFields"
        private const val PRIORITY = "Priority"
    }
}
