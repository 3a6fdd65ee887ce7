/*
 * Fills in a method documentation reference for changing the license: it sets
 * UpdateLicensePermissions, then UpdateLicenseDoc, then an UpdateLicenseSample sharing the held
 * container; unlike ReadLicenseMethod, it also sets permissions.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class UpdateLicenseMethod(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions(UpdateLicensePermissions)
        method.doc(UpdateLicenseDoc)
        method.sample(UpdateLicenseSample(container))
    }
}
