/*
 * Answers AppChooserApi calls from Flutter by delegating to AppChooserHelper. getApps stores the
 * ResolveInfo list it builds, and openApp searches only that stored list, so openApp does nothing
 * until getApps has run. The activity binding is held from attach to detach, and while it is null
 * getApps returns an empty list and openLink returns false.
 */
package app.chooser

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import api.ApiSetup
import api.Messages
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding

class AppChooserPlugin: FlutterPlugin, Messages.AppChooserApi, ActivityAware {

    /**
     * This holds the last list built by getApps and is replaced on every call.
     */
    private var resolveInfos: List<ResolveInfo>? = null

    private var binding: ActivityPluginBinding? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // This registers this instance as the handler for the API's messages on the engine's
        // messenger.
        ApiSetup.setUp(flutterPluginBinding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) { }

    override fun getApps(
        link: String,
        predefinedPackages: List<String>,
    ): List<Messages.AppInfo> {
        val binding = binding ?: return arrayListOf()
        val resolveInfos = AppChooserHelper.queryBrowserApps(binding.activity, link, predefinedPackages)
            .also { this.resolveInfos = it }
        val packageManager = binding.activity.baseContext.packageManager
        return resolveInfos
            .map { createOption(it, packageManager) }
            .toList()
    }

    override fun openApp(info: Messages.AppInfo, link: String) {
        val resolveInfo = (resolveInfos ?: return)
            .firstOrNull { it.activityInfo.packageName.equals(info.packageName, true) }
        if (resolveInfo == null) return
        val binding = binding ?: return
        // The launch result is dropped, so openApp reports neither success nor failure.
        AppChooserHelper.launchUrl(binding.activity, link, resolveInfo)
    }

    override fun openLink(link: String): Boolean {
        val binding = binding ?: return false
        return AppChooserHelper.launchUrl(binding.activity, link, null)
    }

    override fun getPlatformVersion(): String {
        return "Android ${Build.VERSION.RELEASE}"
    }

    private fun createOption(
        resolveInfo: ResolveInfo,
        packageManager: PackageManager,
    ): Messages.AppInfo {
        return Messages.AppInfo.Builder()
            .setLabel(resolveInfo.activityInfo.loadLabel(packageManager).toString())
            .setPackageName(resolveInfo.activityInfo.packageName)
            .setIcon(resolveInfo.activityInfo.loadIcon(packageManager).let(AppChooserHelper::drawableToBase64))
            .build()
    }

    override fun onDetachedFromActivity() {
        binding = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        this.binding = binding
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        this.binding = binding
    }

    /**
     * The binding is kept as it is between this call and onReattachedToActivityForConfigChanges.
     */
    override fun onDetachedFromActivityForConfigChanges() { }
}
