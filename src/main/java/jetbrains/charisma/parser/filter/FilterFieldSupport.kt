/*
 * Declares reading and storing an IField on a persistence entity, both addressed through the same
 * set of optional property and link names.
 */
package jetbrains.charisma.parser.filter

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.parser.IField

internal interface FilterFieldSupport {
    fun find(entity: Entity, predefinedPropertyName: String?, prototypeLinksName: String?, boardLinkName: String?, linkPropertyName: String?, workItemAttributeLink: String?): IField?

    fun setField(entity: Entity, field: IField?, predefinedPropertyName: String?, prototypeLinksName: String?, boardLinkName: String?, linkPropertyName: String?, workItemAttributeLink: String?)
}
