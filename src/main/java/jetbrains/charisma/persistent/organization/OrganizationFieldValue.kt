/*
 * Represents an organization as a value of the predefined organization field when search queries
 * are parsed. Instances are built only through createForName, which passes the field's
 * presentation as the description and the organization name as the value, with the two swapped
 * into the order the base class expects. findKeyWord looks an organization up by name in the tree
 * registered under the global organizationTreeKey.
 */
package jetbrains.charisma.persistent.organization

import jetbrains.charisma.keyword.predefinedFieldOrganization
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.charisma.parser.filter.findKeyWord
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import mu.KLogging

class OrganizationFieldValue private constructor(
        organization: XdOrganization,
        description: String,
        value: String,
        matchingStart: Int
) : XdEntityFieldValue<XdOrganization>(organization, value, description, matchingStart) {


    override fun getAloneField(): IField = predefinedFieldOrganization

    /**
     * The context is ignored; whether the value is shown depends only on the user's READ access to
     * the organization entity.
     */
    override fun isAccessible(context: IContext, user: XdUser): Boolean {
        val fieldValue = fieldValue
        return fieldValue.isAccessible(Operation.READ, user)
    }


    companion object: KLogging() {

        /**
         * Returns null or another match when no value of this class is stored for the
         * organization's name.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdOrganization): IFieldValue<*>? {
            return keyWordBundle.findKeyWord(OrganizationFieldValue::class.java, value.name, organizationTreeKey, value)
        }

        fun createForName(organization: XdOrganization, matchingStart: Int): BaseFieldValue<XdOrganization> {
            return OrganizationFieldValue(organization, predefinedFieldOrganization.presentation, organization.name, matchingStart)
        }
    }
}
