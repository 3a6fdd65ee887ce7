/*
 * Supplies a group of StateProvider instances through one iterable.
 */
package jetbrains.charisma.statistics

interface StateProviderFactory {
    val providers : Iterable<StateProvider>
}
