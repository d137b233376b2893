/*
 * Turns each message that arrives on a channel into a typed call on an AppChooserApi, and turns
 * the call's result back into a reply. setUp must run once the messenger exists and before the
 * Dart side calls. No state is held here beyond the registered handlers.
 */
package api

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec

/**
 * Registers one handler per AppChooserApi method on the messenger, each on its own channel, as
 * Pigeon-generated code does: the arguments arrive as a list in the method's order, the reply is a
 * one-item list holding the result, and an AppInfo crosses as the list [label, packageName, icon].
 */
@Suppress("UNCHECKED_CAST")
object ApiSetup {
    fun setUp(binaryMessenger: BinaryMessenger, api: Messages.AppChooserApi) {
        // A null message becomes an empty list, so a method with no arguments still gets a list. A
        // wrong type or a missing argument throws a cast or index error inside the handler.
        fun handle(method: String, call: (List<Any?>) -> Any?) {
            BasicMessageChannel(binaryMessenger, "dev.flutter.pigeon.AppChooserApi.$method", StandardMessageCodec.INSTANCE)
                .setMessageHandler { message, reply -> reply.reply(listOf(call((message as List<Any?>?).orEmpty()))) }
        }
        handle("getApps") { args ->
            api.getApps(args[0] as String, args[1] as List<String>).map { listOf(it.label, it.packageName, it.icon) }
        }
        handle("openApp") { args ->
            val info = args[0] as List<Any?>
            // The AppInfo is rebuilt from its list in the order label, packageName, icon.
            api.openApp(Messages.AppInfo(info[0] as String, info[1] as String, info[2] as String), args[1] as String)
            // openApp has no result, so its reply is the one-item list [null].
            null
        }
        handle("openLink") { args -> api.openLink(args[0] as String) }
        handle("getPlatformVersion") { api.getPlatformVersion() }
    }
}
