/*
 * Returns a fixed description of the mail protocol field, naming three supported values.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object EmailMailProtocolDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any = "Mail protocol. Supported values are SMTP, SMTPS and SMTP_TLS"
}
