/*
 * Fills in the create method's documentation with permissions text, a description and a sample
 * whose JSON bodies come from the held container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class CreateMethod(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
  operator override fun invoke(create: GapMethodDocRef) {
    create.permissions(CreatePermissionsDoc)
    create.doc(CreateDoc)
    create.sample(CreateSample(container))
  }
}
