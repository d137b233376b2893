// Stand-in for Flutter's embedding, which no registry here serves: only what this plug-in calls.
// Messages stay objects in this process; nothing is encoded to bytes.
package io.flutter.plugin.common

/**
 * Hands a message sent on a channel to the handler registered under that channel's name, and its
 * reply back to the sender; with no handler there, the reply is null.
 */
class BinaryMessenger {
    private val handlers = HashMap<String, (Any?, (Any?) -> Unit) -> Unit>()

    fun setMessageHandler(channel: String, handler: ((Any?, (Any?) -> Unit) -> Unit)?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    fun send(channel: String, message: Any?, callback: (Any?) -> Unit) {
        // Handler and reply run within send; Flutter delivers them asynchronously.
        handlers[channel]?.invoke(message, callback) ?: callback(null)
    }
}

interface MessageCodec<T>

/**
 * Names the codec of Flutter's standard types; this stand-in passes the values themselves.
 */
class StandardMessageCodec private constructor() : MessageCodec<Any?> {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}

@Suppress("UNCHECKED_CAST", "unused")
class BasicMessageChannel<T>(
    private val messenger: BinaryMessenger,
    private val name: String,
    private val codec: MessageCodec<T>,
) {
    fun interface Reply<T> {
        fun reply(reply: T?)
    }

    fun interface MessageHandler<T> {
        fun onMessage(message: T?, reply: Reply<T>)
    }

    fun setMessageHandler(handler: MessageHandler<T>?) {
        // Values pass unencoded, so types StandardMessageCodec rejects get through.
        messenger.setMessageHandler(name, handler?.let { { message, callback -> it.onMessage(message as T?, Reply(callback)) } })
    }
}
