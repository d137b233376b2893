/*
 * Runs the plug-in under Robolectric with a fake package manager and an in-process messenger, so
 * its channel methods work without a device or Dart code. Host installs activities with intent
 * filters, then attaches the plug-in to the engine and then to the activity, and offers call and
 * started. The tests reuse Host. run prints what each method answers for the link and the packages
 * given as system properties.
 */
package app.chooser

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Flutter host's part: starts the plug-in on a stand-in device and calls it over its
 * channels as the Dart side would. Start it with
 * `mvn -q test -Dtest=FlutterHostExample -Dlink=https://video.example/watch -Dpackages=example.notes`.
 */
@RunWith(RobolectricTestRunner::class)
class FlutterHostExample {
    @Test
    fun run() {
        val host = Host()
        val link = System.getProperty("link", "https://video.example/watch")
        // An unset or empty property splits into one empty string, which the filter drops, leaving
        // no predefined packages; "a,,b" gives [a, b].
        val packages = System.getProperty("packages", "").split(",").filter { it.isNotBlank() }
        println("getPlatformVersion -> ${host.call("getPlatformVersion")}")
        val apps = host.call("getApps", link, packages) as List<*>
        // Only the icon's length is printed, because its Base64 text is long.
        println("getApps -> " + apps.map { (it as List<*>).let { (label, name, icon) -> "[$label, $name, icon of ${(icon as String).length} chars]" } })
        if (apps.isNotEmpty()) {
            // The first returned AppInfo list goes back unchanged, the form openApp expects.
            println("openApp(${(apps[0] as List<*>)[1]}) -> ${host.call("openApp", apps[0], link)}, started ${host.describeStarted()}")
        }
        // describeStarted takes the intent off the queue, so this print shows only what openLink
        // started.
        println("openLink -> ${host.call("openLink", link)}, started ${host.describeStarted()}")
    }

    /**
     * A device with four apps besides this one, and the plug-in attached to the engine and to an
     * activity as a Flutter host attaches it.
     */
    class Host {
        /**
         * setup takes the activity through create, start and resume before the plug-in gets it.
         */
        val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val plugin = AppChooserPlugin()
        /**
         * The same messenger is given to the plug-in and used by call, which is how calls reach
         * its handlers.
         */
        private val messenger = BinaryMessenger()

        init {
            val launcher = IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) }
            install("example.browser", "Browser", IntentFilter(Intent.ACTION_VIEW).apply {
                addDataScheme("http")
                addDataScheme("https")
            })
            // Video both launches and handles https links to video.example. Browser handles any
            // http or https link but has no launcher entry. Notes only launches, and Service has
            // no filter at all.
            install("example.video", "Video", launcher, IntentFilter(Intent.ACTION_VIEW).apply {
                addDataScheme("https")
                addDataAuthority("video.example", null)
            })
            install("example.notes", "Notes", launcher)
            install("example.service", "Service")
            // The engine is attached before the activity, the order a Flutter host uses.
            plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(messenger))
            plugin.onAttachedToActivity(object : ActivityPluginBinding {
                override val activity = this@Host.activity
            })
        }

        private fun install(packageName: String, label: String, vararg filters: IntentFilter) {
            val info = ActivityInfo().apply {
                this.packageName = packageName
                // The filters below are registered under a ComponentName built from this same
                // name.
                name = "$packageName.Main"
                nonLocalizedLabel = label
            }
            val packageManager = shadowOf(activity.packageManager)
            packageManager.addOrUpdateActivity(info)
            filters.forEach { packageManager.addIntentFilterForActivity(ComponentName(packageName, info.name), it) }
        }

        /**
         * Sends the arguments on the method's channel and gives back the one item of the reply.
         */
        fun call(method: String, vararg args: Any?): Any? {
            // The messenger calls back within send, so reply is already set when it returns. With
            // no handler, the callback gets null and the cast throws.
            var reply: List<*>? = null
            messenger.send("dev.flutter.pigeon.AppChooserApi.$method", args.toList()) { reply = it as List<*> }
            return reply!![0]
        }

        /**
         * Returns null when nothing was started since the previous call.
         */
        fun started(): Intent? = shadowOf(activity).nextStartedActivity

        fun describeStarted(): String {
            val intent = started() ?: return "nothing"
            return "${intent.action} ${intent.data} package=${intent.`package`}"
        }
    }
}
