/*
 * Block node carrying the short leading word of a trace line.
 */
package jetbrains.youtrack.markup.extensions

import org.commonmark.node.CustomBlock

class ExceptionLinePrefix(val text: String) : CustomBlock()
