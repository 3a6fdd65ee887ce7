/*
 * Walks a commonmark node tree depth-first and appends a text form of each node to one shared
 * StringBuilder. Each node is written as its type name, then the string that NodeSerializers
 * returns for the node's class, then its children, each part in parentheses. Every visit method
 * writes the node's own header first and then calls visitChildren, which recurses through accept.
 * Because of that order, the output follows document order and nesting. BulletList, Link, Text,
 * CustomBlock and CustomNode visits choose a serializer by runtime subtype and write the runtime
 * simple name, while the other visits write a fixed literal name.
 */
package jetbrains.youtrack.markup.cache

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

import org.commonmark.ext.gfm.strikethrough.Strikethrough
import org.commonmark.ext.gfm.tables.TableBlock
import org.commonmark.ext.gfm.tables.TableBody
import org.commonmark.ext.gfm.tables.TableCell
import org.commonmark.ext.gfm.tables.TableHead
import org.commonmark.ext.gfm.tables.TableRow
import org.commonmark.ext.image.attributes.ImageAttributes
import org.commonmark.node.AbstractVisitor
import org.commonmark.node.BlockQuote
import org.commonmark.node.BulletList
import org.commonmark.node.Code
import org.commonmark.node.CustomBlock
import org.commonmark.node.CustomNode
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
 * Writes a node tree as nested "Type(serialized data)(children)" text.
 * A node type without a registered serializer writes "null" as its data.
 */
class SerializingVisitor: AbstractVisitor() {
    /**
     * The buffer for the whole traversal. It is never cleared, so one instance visiting two trees
     * concatenates both in result.
     */
    private val writer = StringBuilder()
    /**
     * Builds a fresh String from the buffer on every read. It is complete only after accept on the
     * root has returned.
     */
    val result: String get() = writer.toString()

    /**
     * Wraps all children of a node in one pair of parentheses, and writes "()" even when the node
     * has none. For example, a Paragraph holding one Text whose serializers return P and T becomes
     * "Paragraph(P)(Text(T)())".
     */
    override fun visitChildren(parent: Node) {
        writer.append("(")
        var node = parent.firstChild
        while (node != null) {
            // The sibling is read before accept runs, so the loop can still reach it if visiting
            // the current node detaches that node from the tree.
            val next = node.next
            node.accept(this)
            node = next
        }
        writer.append(")")
    }

    /**
     * The name is a literal, so any subclass of BlockQuote would still be written as "BlockQuote".
     * The same holds for every visit that does not use the runtime simpleName.
     */
    override fun visit(blockQuote: BlockQuote) {
        writer.append("BlockQuote(")
        // NodeSerializers.get returns a nullable serializer, and the safe call turns a missing one
        // into a null String for append.
        writer.append(NodeSerializers.get(BlockQuote::class)?.serialize(blockQuote))
        writer.append(")")
        visitChildren(blockQuote)
    }

    override fun visit(bulletList: BulletList) {
        // The runtime class name is written, so a CheckboxListNode appears under its own name and
        // not as BulletList.
        writer.append("${bulletList::class.simpleName}(")
        // The subtype is tested before the else branch, so a CheckboxListNode gets its own
        // serializer. Any other BulletList subclass keeps its own name but gets BulletList's data.
        writer.append(when (bulletList) {
            is CheckboxListNode -> NodeSerializers.get(CheckboxListNode::class)?.serialize(bulletList)
            else -> NodeSerializers.get(BulletList::class)?.serialize(bulletList)
        })
        writer.append(")")
        visitChildren(bulletList)
    }

    override fun visit(code: Code) {
        writer.append("Code(")
        writer.append(NodeSerializers.get(Code::class)?.serialize(code))
        writer.append(")")
        visitChildren(code)
    }

    /**
     * On a tree rooted at a Document, the output starts with this header and the whole tree sits
     * inside the final children parentheses.
     */
    override fun visit(document: Document) {
        writer.append("Document(")
        writer.append(NodeSerializers.get(Document::class)?.serialize(document))
        writer.append(")")
        visitChildren(document)
    }

    override fun visit(emphasis: Emphasis) {
        writer.append("Emphasis(")
        writer.append(NodeSerializers.get(Emphasis::class)?.serialize(emphasis))
        writer.append(")")
        visitChildren(emphasis)
    }

    override fun visit(fencedCodeBlock: FencedCodeBlock) {
        writer.append("FencedCodeBlock(")
        writer.append(NodeSerializers.get(FencedCodeBlock::class)?.serialize(fencedCodeBlock))
        writer.append(")")
        visitChildren(fencedCodeBlock)
    }

    override fun visit(hardLineBreak: HardLineBreak) {
        writer.append("HardLineBreak(")
        writer.append(NodeSerializers.get(HardLineBreak::class)?.serialize(hardLineBreak))
        writer.append(")")
        visitChildren(hardLineBreak)
    }

    override fun visit(heading: Heading) {
        writer.append("Heading(")
        writer.append(NodeSerializers.get(Heading::class)?.serialize(heading))
        writer.append(")")
        visitChildren(heading)
    }

    override fun visit(thematicBreak: ThematicBreak) {
        writer.append("ThematicBreak(")
        writer.append(NodeSerializers.get(ThematicBreak::class)?.serialize(thematicBreak))
        writer.append(")")
        visitChildren(thematicBreak)
    }

    override fun visit(htmlInline: HtmlInline) {
        writer.append("HtmlInline(")
        writer.append(NodeSerializers.get(HtmlInline::class)?.serialize(htmlInline))
        writer.append(")")
        visitChildren(htmlInline)
    }

    override fun visit(htmlBlock: HtmlBlock) {
        writer.append("HtmlBlock(")
        writer.append(NodeSerializers.get(HtmlBlock::class)?.serialize(htmlBlock))
        writer.append(")")
        visitChildren(htmlBlock)
    }

    override fun visit(indentedCodeBlock: IndentedCodeBlock) {
        writer.append("IndentedCodeBlock(")
        writer.append(NodeSerializers.get(IndentedCodeBlock::class)?.serialize(indentedCodeBlock))
        writer.append(")")
        visitChildren(indentedCodeBlock)
    }

    override fun visit(link: Link) {
        // A Link subclass not listed below is written under its own simple name but with data from
        // the plain Link serializer.
        writer.append("${link::class.simpleName}(")
        // Each listed subtype is checked by runtime type, and only the first matching branch runs.
        // A node that is an instance of none of them falls to the Link serializer.
        writer.append(when (link) {
            is ArticleLink -> NodeSerializers.get(ArticleLink::class)?.serialize(link)
            is CommitLink -> NodeSerializers.get(CommitLink::class)?.serialize(link)
            is IssueLink -> NodeSerializers.get(IssueLink::class)?.serialize(link)
            is UserLink -> NodeSerializers.get(UserLink::class)?.serialize(link)
            else -> NodeSerializers.get(Link::class)?.serialize(link)
        })
        writer.append(")")
        visitChildren(link)
    }

    override fun visit(listItem: ListItem) {
        writer.append("ListItem(")
        writer.append(NodeSerializers.get(ListItem::class)?.serialize(listItem))
        writer.append(")")
        visitChildren(listItem)
    }

    override fun visit(orderedList: OrderedList) {
        writer.append("OrderedList(")
        writer.append(NodeSerializers.get(OrderedList::class)?.serialize(orderedList))
        writer.append(")")
        visitChildren(orderedList)
    }

    override fun visit(paragraph: Paragraph) {
        writer.append("Paragraph(")
        writer.append(NodeSerializers.get(Paragraph::class)?.serialize(paragraph))
        writer.append(")")
        visitChildren(paragraph)
    }

    override fun visit(softLineBreak: SoftLineBreak) {
        writer.append("SoftLineBreak(")
        writer.append(NodeSerializers.get(SoftLineBreak::class)?.serialize(softLineBreak))
        writer.append(")")
        visitChildren(softLineBreak)
    }

    override fun visit(strongEmphasis: StrongEmphasis) {
        writer.append("StrongEmphasis(")
        writer.append(NodeSerializers.get(StrongEmphasis::class)?.serialize(strongEmphasis))
        writer.append(")")
        visitChildren(strongEmphasis)
    }

    override fun visit(text: Text) {
        // A CheckboxNode is a Text here, so it arrives through this visit and is written under its
        // runtime name.
        writer.append("${text::class.simpleName}(")
        writer.append(when (text) {
            is CheckboxNode -> NodeSerializers.get(CheckboxNode::class)?.serialize(text)
            else -> NodeSerializers.get(Text::class)?.serialize(text)
        })
        writer.append(")")
        visitChildren(text)
    }

    /**
     * Reference definitions are kept as nodes in the tree, so they are serialized like any other
     * block and appear in the output.
     */
    override fun visit(linkReferenceDefinition: LinkReferenceDefinition) {
        writer.append("LinkReferenceDefinition(")
        writer.append(NodeSerializers.get(LinkReferenceDefinition::class)?.serialize(linkReferenceDefinition))
        writer.append(")")
        visitChildren(linkReferenceDefinition)
    }

    override fun visit(customBlock: CustomBlock) {
        // Table blocks and the stack-trace blocks share this one visit method, so the runtime name
        // is what tells them apart in the output.
        writer.append("${customBlock::class.simpleName}(")
        // Any other CustomBlock throws IllegalAccessException. By then the name and "(" are
        // already in the buffer, so result would hold a truncated string.
        writer.append(when (customBlock) {
            is TableBlock -> NodeSerializers.get(TableBlock::class)?.serialize(customBlock)
            is ExceptionFilePath -> NodeSerializers.get(ExceptionFilePath::class)?.serialize(customBlock)
            is ExceptionLinePrefix -> NodeSerializers.get(ExceptionLinePrefix::class)?.serialize(customBlock)
            is StacktraceNode -> NodeSerializers.get(StacktraceNode::class)?.serialize(customBlock)
            else -> throw IllegalAccessException("Don't know how to serialize ${customBlock::class.simpleName}")
        })
        writer.append(")")
        // Children are written even for custom blocks, so a TableBlock's head and body nodes
        // follow its header inside one pair of parentheses.
        visitChildren(customBlock)
    }

    override fun visit(image: Image) {
        writer.append("Image(")
        writer.append(NodeSerializers.get(Image::class)?.serialize(image))
        writer.append(")")
        // An Image's children are written in the same children parentheses as for every other
        // node.
        visitChildren(image)
    }

    /**
     * Table sections, rows and cells, strikethrough, image attributes and GoogleDocumentNode all
     * enter here as CustomNode and are distinguished by runtime type.
     */
    override fun visit(customNode: CustomNode) {
        writer.append("${customNode::class.simpleName}(")
        // As with custom blocks, an unlisted CustomNode throws IllegalAccessException after its
        // name and "(" have been appended, so the traversal stops partway.
        writer.append(when (customNode) {
            is ImageAttributes -> NodeSerializers.get(ImageAttributes::class)?.serialize(customNode)
            is Strikethrough -> NodeSerializers.get(Strikethrough::class)?.serialize(customNode)
            is TableBody -> NodeSerializers.get(TableBody::class)?.serialize(customNode)
            is TableCell -> NodeSerializers.get(TableCell::class)?.serialize(customNode)
            is TableHead -> NodeSerializers.get(TableHead::class)?.serialize(customNode)
            is TableRow -> NodeSerializers.get(TableRow::class)?.serialize(customNode)
            is GoogleDocumentNode -> NodeSerializers.get(GoogleDocumentNode::class)?.serialize(customNode)
            else -> throw IllegalAccessException("Don't know how to serialize ${customNode::class.simpleName}")
        })
        writer.append(")")
        // Recursing here means a TableRow's TableCell children, which are also CustomNodes, come
        // back through this same method.
        visitChildren(customNode)
    }

}
