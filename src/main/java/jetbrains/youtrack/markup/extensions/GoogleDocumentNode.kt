/*
 * Node holding the Google document address that replaces a matching image.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.CustomNode

class GoogleDocumentNode(val destination: String) : CustomNode()
