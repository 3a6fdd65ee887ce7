/*
 * Sets up a method entry by setting the GET summary first and then attaching a sample built from
 * the held container, which later supplies the response file.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetGlobalSettingsMethod(private val container: GapDocContainer): Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(GetGlobalSettingsDoc)
        method.sample(GetGlobalSettingsSample(container))
    }
}
