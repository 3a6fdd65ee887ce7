package jetbrains.youtrack.gaprest.doc.model

import kotlin.reflect.KClass

/**
 * One set of REST documentation: its subclasses hand [init] over, which fills the entities and resources
 * when the container is built. The generator finds the subclasses and turns them into the API description.
 */
open class GapDocContainer(init: GapDocContainer.() -> Unit) {
    val entities = mutableListOf<GapEntityDocRef>()
    val resources = mutableListOf<GapRootResourceDocRef>()
    val subResources = mutableListOf<GapPathSubResourceDocRef>()

    init {
        init()
    }

    fun entity(type: KClass<*>, init: GapEntityDocRef.() -> Unit) {
        entities += GapEntityDocRef(type).apply(init)
    }

    inline fun <reified T : Any> entity(noinline init: GapEntityDocRef.() -> Unit) = entity(T::class, init)

    fun resource(entity: KClass<*>, resource: KClass<*>, init: GapRootResourceDocRef.() -> Unit) {
        resources += GapRootResourceDocRef(entity, resource).apply(init)
    }

    fun resource(entity: KClass<*>, path: String, init: GapRootResourceDocRef.() -> Unit) {
        resources += GapRootResourceDocRef(entity, path).apply(init)
    }

    inline fun <reified E : Any, reified R : Any> resource(noinline init: GapRootResourceDocRef.() -> Unit) =
        resource(E::class, R::class, init)

    /** A sample file that lies beside the container's class. */
    fun readFile(name: String): String =
        (javaClass.getResource(name) ?: throw IllegalStateException("No sample file $name beside ${javaClass.name}"))
            .readText()
}
