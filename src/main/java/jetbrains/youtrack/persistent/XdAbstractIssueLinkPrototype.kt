/*
 * Persistent base entity for an issue link type, holding a forward and a reverse name, each with
 * an optional localized override, plus per-direction association names and the directed and
 * aggregation flags. The presentation getters prefer the localized name and fall back to the base
 * one. getRoleName picks a direction from those getters and the directed flag, and subclasses
 * supply namePresentation.
 */
package jetbrains.youtrack.persistent

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.persistent.xdRequiredStringWithCollapsedSpacesProp
import jetbrains.youtrack.core.persistent.xdStringWithCollapsedSpacesProp
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.simple.requireIf
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdRequiredStringProp

@ApiClass
abstract class XdAbstractIssueLinkPrototype(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdAbstractIssueLinkPrototype>("AbstractIssueLinkPrototype", TransientStoreContainer)

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var sourceToTarget by xdRequiredStringWithCollapsedSpacesProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var localizedSourceToTarget: String? by xdStringWithCollapsedSpacesProp()
    /**
     * A null or empty localized value falls back, so localizedSourceToTarget = "" yields
     * sourceToTarget, while any non-empty localized value wins.
     */
    val sourceToTargetPresentation get() = localizedSourceToTarget.takeUnless { it.isNullOrEmpty() } ?: sourceToTarget

    var sourceToTargetAssociationName by xdRequiredStringProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var targetToSource: String? by xdStringWithCollapsedSpacesProp { requireIf { directed } }

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var localizedTargetToSource: String? by xdStringWithCollapsedSpacesProp()
    /**
     * Can still be null when both the localized and the base reverse names are null.
     */
    val targetToSourcePresentation get() = localizedTargetToSource.takeUnless { it.isNullOrEmpty() } ?: targetToSource

    var targetToSourceAssociationName by xdRequiredStringProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var directed by xdBooleanProp()

    @ApiProperty(access = [ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    var aggregation by xdBooleanProp()

    fun getAssociationName(outward: Boolean) = if (outward) sourceToTargetAssociationName else targetToSourceAssociationName
    /**
     * An undirected link shows the forward name both ways, so outward = false with directed =
     * false returns sourceToTargetPresentation; a directed inward role with no reverse name yields
     * an empty string.
     */
    fun getRoleName(outward: Boolean): String = if (!outward && directed) {
        targetToSourcePresentation ?: ""
    } else {
        sourceToTargetPresentation
    }

    abstract val namePresentation: String
}
