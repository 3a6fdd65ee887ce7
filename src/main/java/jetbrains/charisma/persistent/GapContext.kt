package jetbrains.charisma.persistent

import jetbrains.charisma.context.Context
import jetbrains.charisma.context.ContextData
import jetbrains.charisma.context.ContextProvider
import jetbrains.charisma.context.StatefulContext
import jetbrains.charisma.persistent.sortOrder.ReorderData
import jetbrains.exodus.database.TransientStoreSession
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.DummySecurityContext
import jetbrains.gap.resource.SecurityContext
import org.apache.commons.fileupload.FileItem
import jetbrains.youtrack.api.webr.transactionalInScope
import jetbrains.youtrack.spring.controller.BeanContainer
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * The context of one REST request: messages and data recorded for entities, the uploaded files to
 * delete at its end, and values cached through [gapContextLazy].
 */
class GapContext : StatefulContext {
    companion object {
        /**
         * The GapContext of the current thread; throws when the thread runs under another context.
         */
        val value: GapContext
            @JvmName("value")
            get() = ContextProvider.context as? GapContext ?: throw IllegalStateException("No GapContext in the current thread")

        fun getValue(): GapContext = value
    }

    val perRequestData = HashMap<Any, Any?>()
    override val messages = LinkedHashMap<Entity, MutableList<String>>()
    override val data = LinkedHashMap<Entity, MutableList<ContextData>>()
    private val fileItems = ArrayList<FileItem>()
    private val moveCommands = LinkedHashMap<Entity, String>()
    private val selectedTransitions = LinkedHashMap<Entity, String>()
    override val allDrafts = LinkedHashSet<Entity>()
    var singleContainer: Entity? = null
    var newDraft: Entity? = null
        set(value) {
            field = value
            value?.let { allDrafts.add(it) }
        }
    override var securityContext: SecurityContext? = DummySecurityContext

    override fun addMessage(message: String?, entity: Entity?) {
        if (message == null || entity == null) return
        messages.getOrPut(entity) { ArrayList() }.add(message)
    }

    fun getMessages(entity: Entity): List<String> = messages[entity] ?: emptyList()

    override fun addSelectedTransition(transition: String, issue: Entity) {
        selectedTransitions[issue] = transition
    }

    override fun isNewDraft(issue: Entity) = issue == newDraft

    override fun addData(key: Entity, value: ContextData) {
        data.getOrPut(key) { ArrayList() }.add(value)
    }

    override fun replaceDraftWithIssue(draft: Entity, issue: Entity) {
        messages.remove(draft)?.let { messages.getOrPut(issue) { ArrayList() }.addAll(it) }
        data.remove(draft)?.let { data.getOrPut(issue) { ArrayList() }.addAll(it) }
    }

    fun addFileItem(fileItem: FileItem) {
        fileItems.add(fileItem)
    }

    fun addMoveCommand(moved: Entity, command: String) {
        moveCommands[moved] = command
    }

    fun addReorderEvent(key: Entity, leading: Entity?, moved: Entity) {
        addData(key, ReorderData(leading?.id, moved.id))
    }

    /**
     * Deletes the files uploaded during the request; the next request starts with a fresh context.
     */
    override fun reset(): Context {
        fileItems.forEach { it.delete() }
        fileItems.clear()
        return GapContext()
    }
}

fun <T> BeanContainer.gapTransactionalInScope(action: (TransientStoreSession) -> T): T =
    try {
        // A fresh context per call, so values cached through gapContextLazy live only within this
        // scope.
        val context = GapContext()
        ContextProvider.setContext(context)
        transactionalInScope(this, action)
    } finally {
        // Runs even if the action throws, so the thread never keeps this context afterwards.
        ContextProvider.unsetContext()
    }

/**
 * A delegate that caches the provided value per request in the current GapContext,
 * without requiring a context parameter
 */
fun <R, T> R.gapContextLazy(
    key: Any? = null,
    provider: (R) -> T
) = object : ReadOnlyProperty<R, T> {
    override fun getValue(thisRef: R, property: KProperty<*>): T {
        // The cache key is the delegate itself unless one is given, so each property computes once
        // per context; equal keys share one value.
        val context = GapContext.getValue()
        @Suppress("UNCHECKED_CAST")
        return context.perRequestData.getOrPut(key ?: this) {
            provider(thisRef)
        } as T
    }
}

/**
 * Nullable version of [gapContextLazy]
 * It returns null if there is no GapContext in the stack
 */
fun <R, T> R.gapContextLazyNullable(
    key: Any? = null,
    provider: (R) -> T
) = object : ReadOnlyProperty<R, T?> {
    override fun getValue(thisRef: R, property: KProperty<*>): T? {
        // Without a GapContext the provider is never called and nothing is cached.
        val context = ContextProvider.context as? GapContext ?: return null
        @Suppress("UNCHECKED_CAST")
        return context.perRequestData.getOrPut(key ?: this) {
            provider(thisRef)
        } as T
    }
}
