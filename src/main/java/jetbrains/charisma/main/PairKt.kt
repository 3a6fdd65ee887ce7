package jetbrains.charisma.main

import jetbrains.exodus.core.dataStructures.Pair

/**
 * Destructuring of Xodus's Pair: `val (reader, writer) = provider.newReaderWriter(location)`.
 */
operator fun <F, S> Pair<F, S>.component1(): F = first

operator fun <F, S> Pair<F, S>.component2(): S = second
