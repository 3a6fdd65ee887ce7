/*
 * Holds a description string given at construction and returns it unchanged when invoked.
 */
package jetbrains.charisma.restdoc

class ReadIdDescription(private val idDescription: String) : Function0<String> {
  operator override fun invoke(): String = idDescription
}
