/*
 * Drives the plug-in only through its channels. Each test gets a fresh Host with its four
 * installed apps, calls methods by name as the Dart side would, and reads what the plug-in started
 * from Robolectric's shadow activity.
 */
package app.chooser

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Build
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppChooserPluginTest {
    private val host = FlutterHostExample.Host()
    private val link = "https://video.example/watch"

    /**
     * The MIME decoder accepts line breaks in the Base64 text. ImageIO.read returns null for bytes
     * it cannot read as an image, which the assertNotNull calls catch.
     */
    private fun decodePng(base64: String) = ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)))

    @Test
    fun getAppsListsLinkHandlersThenInstalledPredefinedAppsWithLabelAndIcon() {
        val apps = host.call("getApps", link, listOf("example.service", "example.notes", "example.video")) as List<*>
        // Only Video and Notes are expected, with Video first, although the predefined list names
        // it last; Service and Browser are absent, so the order and the filtering come from the
        // plug-in.
        assertEquals(listOf("Video" to "example.video", "Notes" to "example.notes"),
            apps.map { (it as List<*>)[0] to it[1] })
        apps.forEach { assertNotNull(decodePng((it as List<*>)[2] as String)) }
    }

    @Test
    fun openAppStartsTheLinkPinnedToAPackageThatGetAppsReturned() {
        // The package name differs in case from the installed one, yet the last openApp starts
        // example.video, so the match ignores case.
        val video = listOf("Video", "EXAMPLE.VIDEO", "")
        host.call("openApp", video, link)
        // Before any getApps call, no package is accepted, so nothing starts.
        assertNull(host.started())
        host.call("getApps", link, listOf<String>())
        // Notes was not predefined in the getApps call just made, so it is refused, although an
        // earlier Host call could have listed it.
        host.call("openApp", listOf("Notes", "example.notes", ""), link)
        assertNull(host.started())
        host.call("openApp", video, link)
        // started() takes the intent off the shadow's queue, so every later check sees only newer
        // starts.
        val intent = host.started()!!
        assertEquals(listOf(Intent.ACTION_VIEW, link, "example.video"), listOf(intent.action, intent.dataString, intent.`package`))
    }

    @Test
    fun openLinkLetsTheSystemChooseAndRefusesAnEmptyLink() {
        assertEquals(true, host.call("openLink", link))
        val intent = host.started()!!
        assertEquals(listOf(Intent.ACTION_VIEW, link, null), listOf(intent.action, intent.dataString, intent.`package`))
        assertEquals(false, host.call("openLink", ""))
        assertNull(host.started())
    }

    @Test
    fun getPlatformVersionNamesTheRelease() {
        assertEquals("Android ${Build.VERSION.RELEASE}", host.call("getPlatformVersion"))
    }

    @Test
    fun afterTheActivityDetachesGetAppsIsEmptyAndOpenLinkFalse() {
        // Only the activity detaches; the engine stays attached, so the channels still answer.
        host.plugin.onDetachedFromActivity()
        assertEquals(listOf<Any>(), host.call("getApps", link, listOf("example.notes")))
        assertEquals(false, host.call("openLink", link))
    }

    @Test
    fun drawableWithoutIntrinsicSizeBecomesOnePixelPng() {
        // ColorDrawable reports -1 for its intrinsic width and height, so the helper falls back to
        // 1 by 1.
        val image = decodePng(AppChooserHelper.drawableToBase64(ColorDrawable(0xff336699.toInt())))
        assertEquals(1 to 1, image.width to image.height)
    }
}
