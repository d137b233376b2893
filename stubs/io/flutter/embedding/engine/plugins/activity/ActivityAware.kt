// Stand-in for Flutter's embedding, which no registry here serves: only what this plug-in calls.
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)

    fun onDetachedFromActivityForConfigChanges()

    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)

    fun onDetachedFromActivity()
}

/**
 * What the host hands an ActivityAware plug-in: the activity it runs in.
 */
interface ActivityPluginBinding {
    /**
     * Unlike Flutter's binding, this offers the activity alone.
     */
    val activity: Activity
}
