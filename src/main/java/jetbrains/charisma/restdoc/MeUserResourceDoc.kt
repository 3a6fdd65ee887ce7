package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

/**
 * Title of the resource of the current user, as the Me entity's related resources name it.
 */
class MeUserResourceTitle : () -> String {
    override fun invoke() = "My User Profile"
}

class MeUserResourceDoc : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "This resource lets you read the profile of the currently logged in user."
}

/**
 * The get method of the resource of the current user; its sample asks for the fields that MeUserResourceExampleUrl names.
 */
class MeUserResourceGet(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.doc { "Read the profile of the currently logged in user." }
        get.sample {
            uri(MeUserResourceExampleUrl)
        }
    }
}
