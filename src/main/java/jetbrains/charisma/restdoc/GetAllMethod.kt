/*
 * Documents the get-all method with its description and a sample; unlike the create method, it
 * sets no permissions text.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GetAllMethod(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
  operator override fun invoke(getAll: GapMethodDocRef) {
    getAll.doc(GetAllDoc)
    getAll.sample(GetAllSample(container))
  }
}
