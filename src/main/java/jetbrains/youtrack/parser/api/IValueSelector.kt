package jetbrains.youtrack.parser.api

/**
 * A tree value that stands for another one, chosen when it is read (e.g. for the current user); null when there is
 * none.
 */
interface IValueSelector<out V> {
    fun select(): V?
}
