package jetbrains.youtrack.api.notifications

/**
 * Told how sending a message ended.
 */
interface MessageSendListener {
    fun onSuccess(recipient: String, subject: String)

    fun onError(e: Throwable)
}
