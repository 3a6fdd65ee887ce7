package jetbrains.charisma.plugin

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate

import kotlinx.dnq.XdEntity

/**
 * This class is used to provide specialized recent item type. Where database entity type is a [Type] class.
 * Parameterized fields [date] and [pinned] allow storing additional information for the items.
 * [extractData] keeps each of these fields only if [provides] reports it as provided.
 */
abstract class RecentItemType<Type: XdEntity>(
        @get:JsonIgnore val data: RecentItemData<Type>? = null
) : DelegateProvider<RecentItemType<Type>>() {
    override val id by readOnlyDelegate {
        // Instances without data all share the id "unknown".
        data?.item?.xdId ?: "unknown"
    }
    open val pinned by readOnlyDelegate {
        // Missing data or a null pinned flag reads as false.
        data?.pinned ?: false
    }
    open val date: Long? by readOnlyDelegate {
        data?.date
    }

    /**
     * The result is always marked modified; fields this type does not provide are set to null.
     */
    fun extractData(item: Type): RecentItemData<Type> {
        return RecentItemData(
                item,
                if (provides(RecentItemType<Type>::date)) date else null,
                if (provides(RecentItemType<Type>::pinned)) pinned else null,
                modified = true
        )
    }
}
