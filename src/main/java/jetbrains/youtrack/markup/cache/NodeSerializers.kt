/*
 * Turns parsed Markdown nodes into strings and back, one node at a time, storing only each node's
 * own fields and not its children. A registry maps a node class's simple name to the serializer
 * for that class. Callers look one up by class or by name and call serialize to get an encoded
 * string. Later they pass that string to deserialize on the serializer found under the same key.
 * Every serializer goes through one shared FieldValueEncoder: serialize hands it field values in a
 * fixed order and deserialize reads them back through an iterator in that same order, so both
 * halves of each serializer must list fields identically. Link nodes for issues, articles and
 * users store only the entity id and look the entity up again when decoded.
 */
package jetbrains.youtrack.markup.cache

import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.markup.extensions.ArticleLink
import jetbrains.youtrack.markup.extensions.CheckboxListNode
import jetbrains.youtrack.markup.extensions.CheckboxNode
import jetbrains.youtrack.markup.extensions.CommitLink
import jetbrains.youtrack.markup.extensions.ExceptionFilePath
import jetbrains.youtrack.markup.extensions.ExceptionLinePrefix
import jetbrains.youtrack.markup.extensions.GoogleDocumentNode
import jetbrains.youtrack.markup.extensions.IssueLink
import jetbrains.youtrack.markup.extensions.StacktraceNode
import jetbrains.youtrack.markup.extensions.UserLink

import kotlin.reflect.KClass

import kotlinx.dnq.util.findById

import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.Document
import org.commonmark.node.Emphasis
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.HardLineBreak
import org.commonmark.node.Heading
import org.commonmark.node.HtmlBlock
import org.commonmark.node.HtmlInline
import org.commonmark.node.Image
import org.commonmark.node.IndentedCodeBlock
import org.commonmark.node.Link
import org.commonmark.node.LinkReferenceDefinition
import org.commonmark.node.ListItem
import org.commonmark.node.Node
import org.commonmark.node.OrderedList
import org.commonmark.node.Paragraph
import org.commonmark.node.SoftLineBreak
import org.commonmark.node.StrongEmphasis
import org.commonmark.node.Text
import org.commonmark.node.ThematicBreak

/**
 * Holds the registry and every serializer; the only entry points are the two get functions.
 */
object NodeSerializers {

    /**
     * Shared by every nested serializer, which reach it only when serialize or deserialize runs,
     * so it is ready before any serializer is used.
     */
    private val fieldEncoder = FieldValueEncoder()

    /**
     * Contract for one node type: deserialize must accept exactly what serialize of the same
     * serializer produced, reading the values positionally in the order they were written.
     */
    interface NodeSerializer<T : Node> {
        // Default for nodes that have no fields of their own; TrivialNodeSerializer relies on it
        // and stores an empty string.
        fun serialize(node: T): String = ""
        // Decoders throw IllegalArgumentException, NullPointerException, NumberFormatException or
        // NoSuchElementException on sources missing a required value, depending on the type.
        fun deserialize(source: String): T
    }

    /**
     * Looks up by the class's simple name and casts without a check; the cast holds because each
     * registry entry pairs a name with the serializer built for that same class. Unregistered node
     * types get null, and so do anonymous classes, whose simple name is null, since no registered
     * key is null.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Node> get(cls: KClass<T>): NodeSerializer<T>? = serializers[cls.simpleName] as NodeSerializer<T>?

    operator fun get(key: String): NodeSerializer<*>? = serializers[key]

    // Serializers keyed by the simple name of the node class they handle
    private val serializers = hashMapOf<String?, NodeSerializer<*>>(
        BlockQuote::class.simpleName to TrivialNodeSerializer { BlockQuote() },
        BulletList::class.simpleName to BulletListSerializer(),
        Code::class.simpleName to CodeSerializer(),
        Document::class.simpleName to TrivialNodeSerializer { Document() },
        Emphasis::class.simpleName to EmphasisSerializer(),
        FencedCodeBlock::class.simpleName to FencedCodeBlockSerializer(),
        HardLineBreak::class.simpleName to TrivialNodeSerializer { HardLineBreak() },
        Heading::class.simpleName to HeadingSerializer(),
        HtmlBlock::class.simpleName to HtmlBlockSerializer(),
        HtmlInline::class.simpleName to HtmlInlineSerializer(),
        Image::class.simpleName to ImageSerializer(),
        ImageAttributes::class.simpleName to ImageAttributesSerializer(),
        IndentedCodeBlock::class.simpleName to IndentedCodeBlockSerializer(),
        Link::class.simpleName to LinkSerializer(),
        LinkReferenceDefinition::class.simpleName to LinkReferenceDefinitionSerializer(),
        ListItem::class.simpleName to TrivialNodeSerializer { ListItem() },
        OrderedList::class.simpleName to OrderedListSerializer(),
        Paragraph::class.simpleName to TrivialNodeSerializer { Paragraph() },
        SoftLineBreak::class.simpleName to TrivialNodeSerializer { SoftLineBreak() },
        Strikethrough::class.simpleName to TrivialNodeSerializer { Strikethrough() },
        StrongEmphasis::class.simpleName to StrongEmphasisSerializer(),
        TableBlock::class.simpleName to TrivialNodeSerializer { TableBlock() },
        TableBody::class.simpleName to TrivialNodeSerializer { TableBody() },
        TableCell::class.simpleName to TableCellSerializer(),
        TableHead::class.simpleName to TrivialNodeSerializer { TableHead() },
        TableRow::class.simpleName to TrivialNodeSerializer { TableRow() },
        ThematicBreak::class.simpleName to TrivialNodeSerializer { ThematicBreak() },
        Text::class.simpleName to TextSerializer(),
        ArticleLink::class.simpleName to ArticleLinkSerializer(),
        CheckboxListNode::class.simpleName to CheckboxListNodeSerializer(),
        CheckboxNode::class.simpleName to CheckboxNodeSerializer(),
        CommitLink::class.simpleName to CommitLinkSerializer(),
        ExceptionFilePath::class.simpleName to ExceptionFilePathSerializer(),
        ExceptionLinePrefix::class.simpleName to ExceptionLinePrefixSerializer(),
        GoogleDocumentNode::class.simpleName to GoogleDocumentNodeSerializer(),
        IssueLink::class.simpleName to IssueLinkSerializer(),
        StacktraceNode::class.simpleName to StacktraceNodeSerializer(),
        UserLink::class.simpleName to UserLinkSerializer()
    )

    /**
     * Used for structural nodes such as paragraphs, table rows and list items, whose meaning lies
     * entirely in their children.
     */
    private class TrivialNodeSerializer<T : Node>(val init: () -> T) : NodeSerializer<T> {
        // Ignores source and calls init, which builds a fresh node each time, so decoded trees
        // never share a node instance.
        override fun deserialize(source: String) = init()
    }

    /**
     * Stores the marker character and tightness, in that order.
     */
    private class BulletListSerializer : NodeSerializer<BulletList> {
        override fun serialize(node: BulletList): String {
            return fieldEncoder.encodeValues(node.bulletMarker, node.isTight)
        }

        override fun deserialize(source: String): BulletList {
            val result = BulletList()
            // The iterator must be read in the same order serialize wrote the values.
            val encodedValues = fieldEncoder.decodeValues(source).iterator()
            // first() takes the single marker character, for example "-" gives '-'; a null value
            // raises IllegalArgumentException, while an empty string makes first() throw
            // NoSuchElementException instead.
            result.bulletMarker = encodedValues.next()?.first() ?: throw IllegalArgumentException("Bullet marker is expected")
            // toBoolean is true only for "true" in any letter case; any other non-null text, such
            // as "yes", quietly gives a loose list.
            result.isTight = encodedValues.next()?.toBoolean() ?: throw IllegalArgumentException("Bullet list should be either tight or loose")
            return result
        }
    }

    private class CodeSerializer : NodeSerializer<Code> {
        override fun serialize(node: Code): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): Code {
            // Only the first decoded value is used; if the source decodes to no values at all,
            // next() throws NoSuchElementException.
            return Code(fieldEncoder.decodeValues(source).iterator().next())
        }
    }

    private class EmphasisSerializer : NodeSerializer<Emphasis> {
        override fun serialize(node: Emphasis): String {
            // Keeps the delimiter so the node can be rebuilt with the same character, for example
            // "*" rather than "_".
            return fieldEncoder.encodeValues(node.closingDelimiter)
        }

        override fun deserialize(source: String): Emphasis {
            return Emphasis(fieldEncoder.decodeValues(source).iterator().next())
        }
    }

    private class FencedCodeBlockSerializer : NodeSerializer<FencedCodeBlock> {
        override fun serialize(node: FencedCodeBlock): String {
            // Five values in a fixed order: info string, literal, fence character, indent and
            // fence length; deserialize reads them back in exactly this order.
            return fieldEncoder.encodeValues(node.info, node.literal, node.fenceChar,
                node.fenceIndent, node.fenceLength)
        }

        override fun deserialize(source: String): FencedCodeBlock {
            val result = FencedCodeBlock()
            val encodedValues = fieldEncoder.decodeValues(source).iterator()
            // info and literal are assigned as decoded, null included, without a check.
            result.info = encodedValues.next()
            result.literal = encodedValues.next()
            result.fenceChar = encodedValues.next()?.first() ?: throw IllegalArgumentException("Fence char is expected")
            // toInt throws NumberFormatException for non-numeric text; for example "2" gives an
            // indent of 2.
            result.fenceIndent = encodedValues.next()?.toInt() ?: throw IllegalArgumentException("Fence indent is expected")
            result.fenceLength = encodedValues.next()?.toInt() ?: throw IllegalArgumentException("Fence length is expected")

            return result
        }
    }

    private class HeadingSerializer : NodeSerializer<Heading> {
        override fun serialize(node: Heading): String {
            // Only the level is stored; the heading's text lives in its child nodes.
            return fieldEncoder.encodeValues(node.level)
        }

        override fun deserialize(source: String): Heading {
            val result = Heading()
            // A source such as "3" gives a level-3 heading; a null value raises
            // IllegalArgumentException.
            result.level = fieldEncoder.decodeValues(source).iterator().next()?.toInt()
                ?: throw IllegalArgumentException("Heading level is expected")
            return result
        }
    }

    private class HtmlBlockSerializer : NodeSerializer<HtmlBlock> {
        override fun serialize(node: HtmlBlock): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): HtmlBlock {
            val result = HtmlBlock()
            // The raw HTML is restored verbatim, null included.
            result.literal = fieldEncoder.decodeValues(source).iterator().next()
            return result
        }
    }

    private class HtmlInlineSerializer : NodeSerializer<HtmlInline> {
        override fun serialize(node: HtmlInline): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): HtmlInline {
            val result = HtmlInline()
            // Same single-literal layout as HtmlBlock.
            result.literal = fieldEncoder.decodeValues(source).iterator().next()
            return result
        }
    }

    private class ImageSerializer : NodeSerializer<Image> {
        override fun serialize(node: Image): String {
            return fieldEncoder.encodeValues(node.destination, node.title)
        }

        override fun deserialize(source: String): Image {
            val fields = fieldEncoder.decodeValues(source).iterator()
            // Kotlin evaluates arguments left to right, so the first value becomes the destination
            // and the second the title, matching serialize.
            return Image(fields.next(), fields.next())
        }
    }

    private class ImageAttributesSerializer : NodeSerializer<ImageAttributes> {
        override fun serialize(node: ImageAttributes): String {
            // Only height and width are kept; any other entry in the attributes map is not stored.
            return fieldEncoder.encodeValues(node.attributes["height"], node.attributes["width"])
        }

        override fun deserialize(source: String): ImageAttributes {
            val fields = fieldEncoder.decodeValues(source).iterator()
            // Absent sides are dropped, so height "100" with a null width gives a map holding only
            // height=100; the unchecked cast holds because the filter removes every null value.
            return ImageAttributes(mapOf("height" to fields.next(), "width" to fields.next()).filterValues { it != null } as Map<String, String>)
        }
    }

    private class IndentedCodeBlockSerializer : NodeSerializer<IndentedCodeBlock> {
        override fun serialize(node: IndentedCodeBlock): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): IndentedCodeBlock {
            val result = IndentedCodeBlock()
            // The literal is taken as decoded, with no null check.
            result.literal = fieldEncoder.decodeValues(source).iterator().next()
            return result
        }
    }

    private class LinkSerializer : NodeSerializer<Link> {
        override fun serialize(node: Link): String {
            return fieldEncoder.encodeValues(node.destination, node.title)
        }

        override fun deserialize(source: String): Link {
            val fields = fieldEncoder.decodeValues(source).iterator()
            // Destination then title, by left-to-right argument evaluation, as with Image.
            return Link(fields.next(), fields.next())
        }
    }

    private class LinkReferenceDefinitionSerializer : NodeSerializer<LinkReferenceDefinition> {
        override fun serialize(node: LinkReferenceDefinition): String {
            return fieldEncoder.encodeValues(node.label, node.destination, node.title)
        }

        override fun deserialize(source: String): LinkReferenceDefinition {
            val fields = fieldEncoder.decodeValues(source).iterator()
            // Label, destination and title are passed in the order serialize wrote them.
            return LinkReferenceDefinition(fields.next(), fields.next(), fields.next())
        }
    }

    private class OrderedListSerializer : NodeSerializer<OrderedList> {
        override fun serialize(node: OrderedList): String {
            // Delimiter character, start number and tightness; for example a list starting "3."
            // stores '.', 3 and its tightness.
            return fieldEncoder.encodeValues(node.delimiter, node.startNumber, node.isTight)
        }

        override fun deserialize(source: String): OrderedList {
            val result = OrderedList()
            val encodedValues = fieldEncoder.decodeValues(source).iterator()
            // first() keeps only one character, and an empty string throws NoSuchElementException.
            result.delimiter = encodedValues.next()?.first() ?: throw IllegalArgumentException("List marker is expected")
            // toInt requires a numeric value; a null raises IllegalArgumentException, other text
            // NumberFormatException.
            result.startNumber = encodedValues.next()?.toInt() ?: throw IllegalArgumentException("List start number is expected")
            result.isTight =
                encodedValues.next()?.toBoolean() ?: throw IllegalArgumentException("Ordered list should be either tight or loose")
            return result
        }
    }

    private class StrongEmphasisSerializer : NodeSerializer<StrongEmphasis> {
        override fun serialize(node: StrongEmphasis): String {
            // Same single-delimiter layout as EmphasisSerializer.
            return fieldEncoder.encodeValues(node.closingDelimiter)
        }

        override fun deserialize(source: String): StrongEmphasis {
            return StrongEmphasis(fieldEncoder.decodeValues(source).iterator().next())
        }
    }

    private class TableCellSerializer : NodeSerializer<TableCell> {
        override fun serialize(node: TableCell): String {
            // Header flag then alignment.
            return fieldEncoder.encodeValues(node.isHeader, node.alignment)
        }

        override fun deserialize(source: String): TableCell {
            val result = TableCell()
            val encodedValues = fieldEncoder.decodeValues(source).iterator()
            // Unlike the list serializers, a missing header flag is not an error and defaults to a
            // body cell.
            result.isHeader = encodedValues.next()?.toBoolean() ?: false
            // A null alignment leaves the cell's default; otherwise valueOf needs the exact enum
            // constant name and throws IllegalArgumentException for anything else.
            encodedValues.next()?.let {
                result.alignment = TableCell.Alignment.valueOf(it)
            }
            return result
        }
    }

    private class TextSerializer : NodeSerializer<Text> {
        override fun serialize(node: Text): String {
            return fieldEncoder.encodeValues(node.literal)
        }

        override fun deserialize(source: String): Text {
            // The text literal is passed through as decoded, null included.
            return Text(fieldEncoder.decodeValues(source).iterator().next())
        }
    }

    private class CommitLinkSerializer : NodeSerializer<CommitLink> {
        override fun serialize(node: CommitLink): String {
            return fieldEncoder.encodeValues(node.sha)
        }

        override fun deserialize(source: String): CommitLink {
            // A commit link cannot be rebuilt without its hash, so a null value raises
            // NullPointerException.
            return CommitLink(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException())
        }
    }

    private class ExceptionFilePathSerializer : NodeSerializer<ExceptionFilePath> {
        override fun serialize(node: ExceptionFilePath): String {
            // Five values in a fixed order; deserialize requires every one of them to be non-null.
            return fieldEncoder.encodeValues(node.packageName, node.fullPrefix, node.lineNumber, node.fileName,
                node.extension)
        }

        override fun deserialize(source: String): ExceptionFilePath {
            val iterator = fieldEncoder.decodeValues(source).iterator()
            val packageName = iterator.next() ?: throw NullPointerException()
            val fullPrefix = iterator.next() ?: throw NullPointerException()
            // The line number stays text here and is passed on without parsing.
            val lineNumber = iterator.next() ?: throw NullPointerException()
            val fileName = iterator.next() ?: throw NullPointerException()
            val extension = iterator.next() ?: throw NullPointerException()

            return ExceptionFilePath(packageName, fullPrefix, lineNumber, fileName, extension)
        }
    }

    private class ArticleLinkSerializer : NodeSerializer<ArticleLink> {
        override fun serialize(node: ArticleLink): String {
            // Only the entity id is stored; the article itself is looked up again on decode.
            return fieldEncoder.encodeValues(node.entity.xdId)
        }

        override fun deserialize(source: String): ArticleLink {
            // The stored id is resolved through findById, so the decoded node refers to whatever
            // entity has that id when decoding runs.
            return ArticleLink(XdArticle.findById(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException()))
        }
    }

    private class CheckboxListNodeSerializer : NodeSerializer<CheckboxListNode> {
        override fun serialize(node: CheckboxListNode): String {
            // Same two values as BulletListSerializer: marker and tightness.
            return fieldEncoder.encodeValues(node.bulletMarker, node.isTight)
        }

        override fun deserialize(source: String): CheckboxListNode {
            // A plain BulletList is built first and then wrapped, so the CheckboxListNode gets its
            // marker and tightness from it.
            val result = BulletList()
            val encodedValues = fieldEncoder.decodeValues(source).iterator()
            result.bulletMarker = encodedValues.next()?.first() ?: throw IllegalArgumentException("Bullet marker is expected")
            result.isTight = encodedValues.next()?.toBoolean() ?: throw IllegalArgumentException("Bullet list should be either tight or loose")
            return CheckboxListNode(result)
        }
    }

    private class CheckboxNodeSerializer : NodeSerializer<CheckboxNode> {
        override fun serialize(node: CheckboxNode): String {
            // Four values: literal, position, checked flag and label text.
            return fieldEncoder.encodeValues(node.literal, node.position, node.checked, node.labelText)
        }

        override fun deserialize(source: String): CheckboxNode {
            val iterator = fieldEncoder.decodeValues(source).iterator()
            val literal = iterator.next() ?: throw IllegalArgumentException("Literal is expected")
            // Position must be numeric; non-numeric text throws NumberFormatException.
            val position = iterator.next()?.toInt() ?: throw IllegalArgumentException("Position marker is expected")
            val checked = iterator.next()?.toBoolean() ?: throw IllegalArgumentException("Checked value is missing")
            // The label is optional: a source holding only three values still decodes, with a null
            // label.
            val labelText = if (iterator.hasNext()) iterator.next() else null
            return CheckboxNode(literal, position, checked, labelText)
        }
    }

    private class ExceptionLinePrefixSerializer : NodeSerializer<ExceptionLinePrefix> {
        override fun serialize(node: ExceptionLinePrefix): String {
            return fieldEncoder.encodeValues(node.text)
        }

        override fun deserialize(source: String): ExceptionLinePrefix {
            // The prefix text is required; null raises NullPointerException.
            return ExceptionLinePrefix(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException())
        }
    }

    private class GoogleDocumentNodeSerializer : NodeSerializer<GoogleDocumentNode> {
        override fun serialize(node: GoogleDocumentNode): String {
            return fieldEncoder.encodeValues(node.destination)
        }

        override fun deserialize(source: String): GoogleDocumentNode {
            // The destination is required; null raises NullPointerException.
            return GoogleDocumentNode(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException())
        }
    }

    private class IssueLinkSerializer : NodeSerializer<IssueLink> {
        override fun serialize(node: IssueLink): String {
            // As with articles, only the entity id is stored.
            return fieldEncoder.encodeValues(node.entity.xdId)
        }

        override fun deserialize(source: String): IssueLink {
            // The lookup result is cast to XdIssue before wrapping.
            return IssueLink(XdIssue.findById(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException()) as XdIssue)
        }
    }

    private class StacktraceNodeSerializer : NodeSerializer<StacktraceNode> {
        override fun serialize(node: StacktraceNode): String {
            // The whole stacktrace text is stored as one value.
            return fieldEncoder.encodeValues(node.stacktrace)
        }

        override fun deserialize(source: String): StacktraceNode {
            // The stacktrace text is required; null raises NullPointerException.
            return StacktraceNode(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException())
        }
    }

    private class UserLinkSerializer : NodeSerializer<UserLink> {
        override fun serialize(node: UserLink): String {
            return fieldEncoder.encodeValues(node.entity.xdId)
        }

        override fun deserialize(source: String): UserLink {
            // The id is resolved through findById and cast to XdUser, as for issue links.
            return UserLink(XdUser.findById(fieldEncoder.decodeValues(source).iterator().next() ?: throw NullPointerException()) as XdUser)
        }
    }
}
