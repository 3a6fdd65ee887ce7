/*
 * Gives the fixed description text for the tag-update documentation sample.
 */
package jetbrains.charisma.restdoc

object WatchFolderRestDocUpdateSampleDescription : Function0<String> {
    override fun invoke(): String {
        return "Let's add the specified tag to some issues, and change its visibility."
    }
}
