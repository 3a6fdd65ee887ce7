/*
 * These checks look at no more than one element. Only size walks a whole iterable, and only when
 * it is not a Collection.
 */
package jetbrains.charisma.main

fun <T> Iterable<T>.isEmpty(): Boolean = !iterator().hasNext()

fun <T> Iterable<T>.isNotEmpty(): Boolean = iterator().hasNext()

@JvmName("isEmptyOrNull")
fun isEmpty(iterable: Iterable<*>?): Boolean = iterable == null || !iterable.iterator().hasNext()

@JvmName("isNotEmptyOrNull")
fun isNotEmpty(iterable: Iterable<*>?): Boolean = !isEmpty(iterable)

val Iterable<*>.size: Int get() = if (this is Collection<*>) size else count()

/**
 * The set keeps the first-seen order of the results and drops duplicates.
 */
fun <T, R> Iterable<T>.toMutableSet(transform: (T) -> R): MutableSet<R> = mapTo(LinkedHashSet(), transform)
