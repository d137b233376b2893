// Stand-in for Flutter's embedding, which no registry here serves: only what this plug-in calls.
package io.flutter.embedding.engine.plugins

import io.flutter.plugin.common.BinaryMessenger

/**
 * Its binding, unlike Flutter's, carries only the messenger.
 */
interface FlutterPlugin {
    fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding)

    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    /**
     * What the engine hands a plug-in as it attaches: the messenger that carries its channels.
     */
    class FlutterPluginBinding(val binaryMessenger: BinaryMessenger)
}
