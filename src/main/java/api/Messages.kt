/*
 * Declares the record and the four calls that ApiSetup carries across the channel; an
 * implementation of AppChooserApi supplies the platform side.
 */
package api

/**
 * Types of the channel between the plug-in's Dart side and this code.
 */
class Messages {
    class AppInfo(val label: String, val packageName: String, val icon: String) {
        /**
         * build throws UninitializedPropertyAccessException unless all three setters were called
         * before it.
         */
        class Builder {
            private lateinit var label: String
            private lateinit var packageName: String
            private lateinit var icon: String

            fun setLabel(label: String) = apply { this.label = label }

            fun setPackageName(packageName: String) = apply { this.packageName = packageName }

            fun setIcon(icon: String) = apply { this.icon = icon }

            fun build() = AppInfo(label, packageName, icon)
        }
    }

    interface AppChooserApi {
        fun getApps(link: String, predefinedPackages: List<String>): List<AppInfo>

        fun openApp(info: AppInfo, link: String)

        fun openLink(link: String): Boolean

        fun getPlatformVersion(): String
    }
}
