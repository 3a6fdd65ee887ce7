/*
 * Fills in the documentation entry for the read method by attaching the ReadDoc text and a sample
 * built from the shared container.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetRestSettingsMethod(private val container: GapDocContainer) : ((GapMethodDocRef) -> Unit) {
    override fun invoke(method: GapMethodDocRef) {
        method.doc(ReadDoc)
        method.sample(GetRestSettingsSample(container))
    }
}
