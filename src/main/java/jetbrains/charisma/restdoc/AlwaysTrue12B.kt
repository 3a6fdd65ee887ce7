/*
 * Stateless object implementing () -> Boolean; invoking it yields true every time.
 */
package jetbrains.charisma.restdoc

object AlwaysTrue12B: () -> Boolean {

    override fun invoke() = true

}
