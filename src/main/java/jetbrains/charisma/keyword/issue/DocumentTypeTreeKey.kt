/*
 * Spring bean that keys the document-type prefix tree by identity.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.youtrack.parser.api.IdentityPrefixCollectionKey

import org.springframework.stereotype.Component

@Component
class DocumentTypeTreeKey : IdentityPrefixCollectionKey<DocumentTypeFieldValue>
