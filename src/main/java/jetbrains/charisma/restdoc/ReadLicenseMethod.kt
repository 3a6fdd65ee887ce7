/*
 * Fills in a method documentation reference for reading the license by passing ReadLicenseDoc as
 * its text and a ReadLicenseSample built on the held container as its sample.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class ReadLicenseMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(ReadLicenseDoc)
        method.sample(ReadLicenseSample(container))
    }
}
