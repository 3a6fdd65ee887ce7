/*
 * Extension members on XdIssueLinkPrototype and its companion, marked with ApiMethod scopes, for
 * creating prototypes, listing all of them, checking predefined field names, reading direction
 * names and looking one up by name. The direction getters read the entity's sourceToTarget and
 * targetToSource fields, and the lookup queries the store directly.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.keyword.predefinedFieldService
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getDBName

@ApiMethod(scopes = arrayOf(ApiScope.PLUGIN))
fun XdIssueLinkPrototype.Companion.new(): XdIssueLinkPrototype = new { }

@ApiMethod(scopes = arrayOf())
@ApiDoc("The inward name of the issue link type.")
@ApiDocReturns("The inward name of the issue link type.")
val XdIssueLinkPrototype.inward: String
    get() = this.targetToSource ?: ""

@ApiMethod(scopes = arrayOf())
@ApiDoc("The outward name of the issue link type.")
@ApiDocReturns("The outward name of the issue link type.")
val XdIssueLinkPrototype.outward: String
    get() = this.sourceToTarget

@ApiMethod(scopes = arrayOf(ApiScope.PLUGIN))
fun XdIssueLinkPrototype.Companion.getAll(): Iterable<XdIssueLinkPrototype> {
    return XdIssueLinkPrototype.all().asIterable()
}

@ApiMethod(scopes = arrayOf(ApiScope.PLUGIN))
fun XdIssueLinkPrototype.Companion.isPredefinedFieldName(toCheck: String): Boolean {
    return predefinedFieldService.isPredefinedFieldName(toCheck)
}

@ApiMethod(scopes = arrayOf())
@ApiDoc("Finds an issue link type by its name.")
@ApiDocReturns("The issue link type.")
fun XdIssueLinkPrototype.Companion.findByName(@ApiDoc("Name or localized name of an issue link type") name: String): XdIssueLinkPrototype? {
    // Matches either the name or the localizedName property, using getDBName to get each one's
    // persisted name. When several prototypes match, whichever the query returns first is used,
    // and no match gives null.
    return XdIssueLinkPrototype.query(
            eq(XdIssueLinkPrototype::name.getDBName(XdIssueLinkPrototype::class), name) or
                    (eq(XdIssueLinkPrototype::localizedName.getDBName(XdIssueLinkPrototype::class), name))
    ).firstOrNull()
}
