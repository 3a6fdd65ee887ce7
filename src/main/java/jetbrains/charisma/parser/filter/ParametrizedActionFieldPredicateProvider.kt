/*
 * Exposes a predicate that tests BaseFieldNode instances.
 */
package jetbrains.charisma.parser.filter

internal interface ParametrizedActionFieldPredicateProvider {
    val predicate: (BaseFieldNode<*>) -> Boolean
}
