/*
 * Registers, as a Spring component, a prefix collection key for field values that wrap saved
 * queries.
 */
package jetbrains.charisma.watchfolder

import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey
import jetbrains.youtrack.persistent.XdSavedQuery
import org.springframework.stereotype.Component

@Component
class SavedQueryTreeKey : IdentityPrefixCollectionKey<BaseFieldValue<XdSavedQuery>>
