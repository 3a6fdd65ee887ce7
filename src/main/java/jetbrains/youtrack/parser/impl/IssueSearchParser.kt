package jetbrains.youtrack.parser.impl

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.PredefinedField
import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.keyword.predefinedFieldSortBy
import jetbrains.charisma.parser.search.FieldSort
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.IssuesParseResult
import jetbrains.youtrack.api.parser.LiteralUtils
import jetbrains.youtrack.api.parser.ParseError
import jetbrains.youtrack.api.parser.SortProperty
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdWatchFolder
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.or
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Parses issue search queries. A query is a list of terms, all of which an issue must satisfy; `or` between
 * such lists takes the issues of either:
 * - `field: value, value` (any of the values of the field, none for an unknown one; `field: *` as for "has"; for the
 *   text fields a word that no tree knows, for the date fields the name of a period such as "today");
 * - `has: field, field` and `sort by: field [asc|desc], field`, where the field's filter lets it stand;
 * - `#value` or a bare word that a prefix tree knows (the value filters by the field it belongs to alone);
 * - `-` before a term excludes the issues it selects;
 * - `(` and `)` group terms;
 * - any other word is searched for in the summary and the description.
 * The issues are taken from the folders given (from any of them), or from all.
 */
@Component("issueSearchParser")
class IssueSearchParser {
    @Autowired
    private lateinit var prefixTrees: IPrefixTrees

    fun parse(folders: Iterable<XdIssueFolder>?, query: String?, context: ISearchContext): IssuesParseResult {
        val state = State(context)
        val terms = splitTerms(query ?: "")
        var i = 0
        while (i < terms.size) i = parseGroup(terms, i, state) + 1
        if (folders != null && folders.any()) {
            state.documents = state.documents.intersect(folders.map { folderIssues(it, state) }.reduce { a, b -> a.union(b) })
        }
        return IssuesParseResultImpl(context, state.errors, state.documents, state.positiveProjects, state.negativeProjects,
                state.sorts, state.textSearch, state.values, folders?.singleOrNull())
    }

    /**
     * The issues of a folder: a project's or a tag's own, those that a saved search finds.
     */
    private fun folderIssues(folder: XdIssueFolder, state: State): XdQuery<XdIssue> = when (folder) {
        is XdProject -> folder.issues.also { state.positiveProjects.add(folder.entity.id) }
        is XdIssueTag -> folder.issues
        else -> parse(null, (folder as XdWatchFolder).query, state.context).documents
    }

    /**
     * Terms up to the end or to the ")" that ends their group: the index of that ")".
     */
    private fun parseGroup(terms: List<String>, start: Int, state: State): Int {
        var i = start
        var either: XdQuery<XdIssue>? = null
        while (i < terms.size && terms[i] != ")") {
            if (terms[i].equals(LiteralUtils.getOr(), ignoreCase = true)) {
                either = either?.union(state.documents) ?: state.documents
                state.documents = XdIssue.all()
                i++
            } else if (terms[i] == "(") {
                val before = state.documents
                state.documents = XdIssue.all()
                i = parseGroup(terms, i + 1, state) + 1
                state.documents = before.intersect(state.documents)
            } else {
                i = parseTerm(terms, i, state)
            }
        }
        either?.let { state.documents = it.union(state.documents) }
        return i
    }

    private class State(val context: ISearchContext) {
        val errors = ArrayList<ParseError>()
        var documents: XdQuery<XdIssue> = XdIssue.all()
        val positiveProjects = LinkedHashSet<EntityId>()
        val negativeProjects = LinkedHashSet<XdProject>()
        val sorts = ArrayList<SortProperty<XdIssue>>()
        val textSearch = ArrayList<String>()
        val values = ArrayList<Pair<IField, IFieldValue<*>>>()
    }

    /**
     * Words separated by white space; a comma or a parenthesis ends a word and stands as a word of its own, and so
     * does the colon after a field's name ("project:DEMO" is "project:" and "DEMO").
     */
    private fun splitTerms(query: String): List<String> {
        val terms = ArrayList<String>()
        var braced: String? = null
        for (word in WordStringUtil.toWords(query, false, false)) {
            if (word.type != jetbrains.youtrack.parser.api.WordType.TOKEN) continue
            var text = word.text
            while (text.isNotEmpty()) {
                // a value of several words stands in braces: "tag: {to do}"
                if (braced != null || text.startsWith("{")) {
                    braced = if (braced == null) text else "$braced $text"
                    val end = braced.indexOf('}')
                    if (end < 0) break
                    terms.add(braced.substring(1, end))
                    text = braced.substring(end + 1)
                    braced = null
                    continue
                }
                val end = text.indexOfFirst { it in ",()" }.let { if (it < 0) text.length else maxOf(it, 1) }
                val colon = text.indexOf(':')
                val cut = if (colon in 0 until end - 1 && namesField(terms, text.substring(0, colon))) colon + 1 else end
                terms.add(text.substring(0, cut))
                text = text.substring(cut)
            }
        }
        braced?.let { terms.add(it.substring(1)) }
        return terms
    }

    /**
     * Whether the name, alone or after the one or two words before it ("sort by"), names a field.
     */
    private fun namesField(terms: List<String>, name: String) = (0..2).any { words ->
        BaseField.findCategoryField((terms.takeLast(words) + name).joinToString(" ").removePrefix("-")) { true } != null
    }

    private fun parseTerm(terms: List<String>, start: Int, state: State): Int {
        var term = terms[start]
        if (term == "," || term.equals(LiteralUtils.getAnd(), ignoreCase = true)) return start + 1
        val negative = term.startsWith("-") && term.length > 1
        if (negative) term = term.substring(1)
        val explicitValue = term.startsWith("#") && term.length > 1
        if (explicitValue) term = term.substring(1)

        // "field: values", the field name may be of several words and the colon may end its last one
        if (!explicitValue) {
            for (end in minOf(terms.size, start + 3) downTo start + 1) {
                val words = listOf(term) + terms.subList(start + 1, end)
                val text = words.joinToString(" ")
                if (!text.endsWith(":")) continue
                val alias = text.removeSuffix(":").trim()
                val field = BaseField.findCategoryField(alias) { true } ?: continue
                return parseFieldValues(field, terms, end, negative, state)
            }
        }

        // a value known to some tree, taken by the field it belongs to alone
        for (end in minOf(terms.size, start + 3) downTo start + 1) {
            val text = (listOf(term) + terms.subList(start + 1, end)).joinToString(" ")
            val value = findStandaloneValue(text, state.context)
            val field = value?.getAloneField()
            if (value != null && field != null) {
                apply(field, listOf(value), negative, state)
                return end
            }
        }
        if (explicitValue) {
            state.errors.add(ParseError("Unknown value: $term"))
            if (!negative) state.documents = XdIssue.emptyQuery()
            return start + 1
        }

        // text search
        state.textSearch.add(term)
        val found = state.documents.query((XdIssue::summary contains term) or (XdIssue::description contains term))
        state.documents = if (negative) state.documents.exclude(found) else found
        return start + 1
    }

    private fun parseFieldValues(field: IField, terms: List<String>, start: Int, negative: Boolean, state: State): Int {
        val values = ArrayList<IFieldValue<*>>()
        var words: XdQuery<XdIssue>? = null
        var i = start
        while (i < terms.size) {
            val text = terms[i]
            if (text == "*") {
                applyHas(field, negative, state)
            } else if (field == predefinedFieldHas || field == predefinedFieldSortBy) {
                val named = BaseField.findCategoryField(text) { it.field.getFilter(XdIssue)?.matchesField(field, it.alias) == true }
                val asc = when (terms.getOrNull(i + 1)?.lowercase()) { LiteralUtils.getAsc() -> true; LiteralUtils.getDesc() -> false; else -> null }
                when {
                    named == null -> {
                        state.errors.add(ParseError("Unknown field for ${field.presentation}: $text"))
                        if (field == predefinedFieldHas && !negative) state.documents = XdIssue.emptyQuery()
                    }
                    field == predefinedFieldHas -> applyHas(named, negative, state)
                    else -> state.sorts.add(FieldSort(XdIssue, named, asc)).also { if (asc != null) i++ }
                }
            } else {
                val value = findFieldValue(field, text, state.context)
                val word = if (value == null) (field as? PredefinedField)?.filterWord(text, state.context) else null
                when {
                    value != null -> values.add(value)
                    word != null -> words = words?.union(word) ?: word
                    else -> {
                        state.errors.add(ParseError("Unknown value for ${field.presentation}: $text"))
                        if (!negative) words = words ?: XdIssue.emptyQuery()
                    }
                }
            }
            i++
            if (i < terms.size && terms[i] == ",") i++ else break
        }
        if (values.isNotEmpty() || words != null) apply(field, values, negative, state, words)
        return i
    }

    private fun applyHas(field: IField, negative: Boolean, state: State) {
        val has = field.filterHasField(state.context, state.context.currentUser) ?: return
        state.documents = if (negative) state.documents.exclude(has) else state.documents.intersect(has)
    }

    private fun apply(field: IField, values: List<IFieldValue<*>>, negative: Boolean, state: State, words: XdQuery<XdIssue>? = null) {
        var selected: XdQuery<XdIssue>? = words
        for (value in values) {
            state.values.add(field to value)
            val projects = if (value.fieldValue is XdProject) listOf(value.fieldValue as XdProject) else emptyList()
            if (negative) state.negativeProjects.addAll(projects) else projects.forEach { state.positiveProjects.add(it.entity.id) }
            val filtered = field.filter(value, state.context, state.context.currentUser) ?: continue
            selected = selected?.union(filtered) ?: filtered
        }
        if (selected != null) {
            state.documents = if (negative) state.documents.exclude(selected) else state.documents.intersect(selected)
        }
    }

    private fun findFieldValue(field: IField, text: String, context: ISearchContext): IFieldValue<*>? =
            find(field.getTreeKeys(context), text, context) {
                field.acceptsFieldValue(context, context.currentActivity, emptyList(), it)
            }

    private fun findStandaloneValue(text: String, context: ISearchContext): IFieldValue<*>? {
        val keys = (prefixTrees as? PrefixTreesImpl)?.standaloneKeys() ?: return null
        return find(keys, text, context) { true }
    }

    private fun find(keys: Iterable<PrefixIterableKey<*>>, text: String, context: ISearchContext,
                     accepts: (IFieldValue<*>) -> Boolean): IFieldValue<*>? {
        val chars = StringCharIterable(PrefixTree.normalize(text))
        for (key in keys) {
            val found = prefixTrees.read(key) { tree ->
                val iterator = tree.prefixIterator()
                if (iterator.move(chars)) {
                    iterator.getValues(null).filterIsInstance<IFieldValue<*>>().firstOrNull {
                        it.matchesContext(context) && it.isAccessible(context, context.currentUser) && accepts(it)
                    }
                } else null
            }
            if (found != null) return found
        }
        return null
    }
}
