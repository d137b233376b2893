/*
 * Finds the apps that can open a link and starts them, and turns app icons into Base64 PNG text.
 * queryBrowserApps gathers activities with queryActivities, getInstalledApps and
 * resolveDefaultActivity. It leaves out apps that accept any plain http link and adds installed
 * packages from a given list. drawableToBase64 renders a drawable to a bitmap when it needs to,
 * then encodes that bitmap. Every method is a stateless companion function, and each
 * PackageManager call switches to the ResolveInfoFlags or ApplicationInfoFlags overloads from
 * Android 13 on.
 */
package app.chooser

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import java.io.ByteArrayOutputStream

class AppChooserHelper {
    companion object {
        fun drawableToBase64(drawable: Drawable): String {
            // A BitmapDrawable's existing bitmap is reused as is, and any other drawable is drawn
            // onto a new bitmap first.
            val bitmap = (drawable as? BitmapDrawable)?.bitmap ?: convertDrawableToBitmap(drawable)
            return encodeBitmap(bitmap)
        }

        private fun convertDrawableToBitmap(drawable: Drawable): Bitmap {
            // A drawable with no intrinsic size, which reports -1, gets a 1x1 bitmap, because
            // createBitmap rejects zero or negative dimensions.
            val bitmap = if (drawable.intrinsicWidth > 0 && drawable.intrinsicHeight > 0) {
                Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            }
            val canvas = Canvas(bitmap)
            // The bounds must match the canvas before draw, or the drawable paints into whatever
            // bounds it had, which may be empty.
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            return bitmap
        }

        private fun encodeBitmap(bitmap: Bitmap): String {
            val outputStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
            // Base64.DEFAULT wraps its output with line breaks, so long icons produce a multi-line
            // string.
            return Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
        }

        private fun queryActivities(
            packageManager: PackageManager,
            intent: Intent,
        ): List<ResolveInfo> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.queryIntentActivities(
                    intent,
                    PackageManager.ResolveInfoFlags.of(0L),
                )
            } else {
                packageManager.queryIntentActivities(
                    intent,
                    0,
                )
            }
        }

        fun queryBrowserApps(
            context: Activity,
            link: String?,
            predefinedPackages: List<String>,
        ): List<ResolveInfo> {
            val urlIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://"))
            val applicationContext = context.applicationContext
            val packageManager = applicationContext.packageManager ?: return arrayListOf()
            val queryActivities = queryActivities(packageManager, urlIntent)
            // Apps that handle any http link are general browsers and are left out of the result
            val defaultBrowsers = queryActivities
                .mapTo(arrayListOf<String>()) { info -> info.activityInfo.packageName }
            val browserIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndNormalize(Uri.parse(link))
            }

            val resolveInfos = queryActivities(packageManager, browserIntent)
            val resolveInfosResult = arrayListOf<ResolveInfo>()
            // This records the packages already in the result, so a predefined package that also
            // handles the link is not added a second time.
            val browserPackageNames = arrayListOf<String>()
            // Every matching activity of a package that is not a browser is kept, so a package
            // with two matching activities appears twice.
            resolveInfos.forEach { resolveInfo ->
                if (!defaultBrowsers.contains(resolveInfo.activityInfo.packageName)) {
                    resolveInfosResult.add(resolveInfo)
                    browserPackageNames.add(resolveInfo.activityInfo.packageName)
                }
            }

            // Predefined packages that are installed are added through their launcher activity
            getInstalledApps(packageManager).forEach { app ->
                if (predefinedPackages.contains(app.packageName) && !browserPackageNames.contains(app.packageName)) {
                    // This intent has no action, only a package and the LAUNCHER category, so
                    // resolveActivity picks that package's launcher entry.
                    val launcherIntent = Intent().apply {
                        setPackage(app.packageName)
                        addCategory(Intent.CATEGORY_LAUNCHER)
                    }
                    // A package with no resolvable launcher activity is skipped, and
                    // return@forEach moves on to the next installed app instead of leaving the
                    // method.
                    val resolveInfo = resolveDefaultActivity(packageManager, launcherIntent) ?: return@forEach
                    resolveInfosResult.add(resolveInfo)
                }
            }

            // Apps that handle the link come first, followed by predefined packages in the order
            // getInstalledApplications lists them.
            return resolveInfosResult
        }

        private fun resolveDefaultActivity(
            packageManager: PackageManager,
            intent: Intent,
        ): ResolveInfo? {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.resolveActivity(
                    intent,
                    PackageManager.ResolveInfoFlags.of(0L)
                )
            } else {
                packageManager.resolveActivity(
                    intent,
                    0
                )
            }
        }

        private fun getInstalledApps(packageManager: PackageManager): List<ApplicationInfo> {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getInstalledApplications(
                    PackageManager.ApplicationInfoFlags.of(0)
                )
            } else {
                packageManager.getInstalledApplications(0)
            }
        }

        fun launchUrl(
            context: Activity,
            url: String?,
            resolveInfo: ResolveInfo?,
        ): Boolean {
            // The method returns false for a null or empty url and for any exception thrown while
            // starting the activity, such as no handler being found.
            return try {
                if (TextUtils.isEmpty(url)) return false
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // With a ResolveInfo the intent is limited to that package and gets
                // FLAG_ACTIVITY_NEW_TASK, and without one the system chooses the handler.
                resolveInfo?.let {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.setPackage(resolveInfo.activityInfo.packageName)
                }
                context.startActivity(intent)
                true
            } catch (exception: Exception) {
                false
            }
        }
    }
}
