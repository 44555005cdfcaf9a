/*
 * Entry point for reading device identifiers. initApplication loads the native library only when a
 * certificate asset exists. init picks a version-specific handler by inspecting the MdidSdkHelper
 * class through reflection. The companion holds a lazily created instance and the oaid, vaid and
 * aaid values that the listeners fill in.
 */
package cn.draritro.component.tools.msa

import android.app.Application
import android.text.TextUtils
import kotlin.jvm.JvmStatic

class K3MsaHandler {

    companion object {

        @JvmStatic
        fun get(): K3MsaHandler {
            if (instance == null) {
                instance = K3MsaHandler()
            }
            return instance as K3MsaHandler
        }

        @JvmStatic
        fun setOAID(oaid: String?) {
            // A null argument leaves the current value unchanged.
            if (oaid == null) {
                return
            }
            this.oaid = oaid
        }

        private const val OAID_VERSION_13 = 13

        private const val OAID_VERSION_10 = 10

        private const val OAID_VERSION_25 = 25

        /**
         * 110版本
         */
        private const val OAID_VERSION_110 = 110

        private var instance: K3MsaHandler? = null

        @JvmStatic
        var oaid = ""
        @JvmStatic
        var vaid = ""
        @JvmStatic
        var aaid = ""

    }

    fun initApplication(app: Application?) {
        if (app == null) {
            return
        }

        var hasCert = false
        try {
            // The asset is opened only to test that it exists and is closed at once; a missing
            // file leaves hasCert false and skips the library load.
            app.assets.open("${app.packageName}.cert.pem").close()
            hasCert = true
        }catch (e: Exception) {
            e.printStackTrace()
        }
        if (hasCert) {
            try {
                System.loadLibrary("msaoaidsec")
                android.util.Log.v("kkk_tools", "加载MSA的libmsaoaidsec.so文件, version : 1.1.0")
            } catch (error: Error) {
                error.printStackTrace()
            }
        }

    }

    fun init(app: Application?, callback: K3MsaInitCallback?) {
        if (app == null) {
            return
        }

        when (getOaidVersion()) {
            OAID_VERSION_25 -> {
                K3MdidHandler25.init(app, callback)
            }

            OAID_VERSION_13 -> {
                K3JLibraryHandler.init(app)
                K3MdidHandler13.init(app, callback)
            }

            OAID_VERSION_10 -> {
                K3JLibraryHandler.init(app)
                K3MdidHandler10.init(app, callback)
            }

            OAID_VERSION_110 -> {
                K3MdidHandler110.init(app, callback)
            }
        }
    }

    fun getOaidVersion(): Int {
        try {
            val clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val fields = clazz.declaredFields
            // Defaults to 10 when neither marker field is found; for example, a class with
            // _OuterIsOk, a non-matching sdk_date and no certificate classes yields 13.
            var version = OAID_VERSION_10
            for (field in fields) {
                if (TextUtils.equals("_OuterIsOk", field.name)) {
                    //13 和 10 的版本区分点
                    version = OAID_VERSION_13
                } else if (TextUtils.equals("sdk_date", field.name)) {
                    field.isAccessible = true
                    // Reads the value from a fresh instance, which needs an accessible no-argument
                    // constructor; a failure or a non-String value throws and makes the method
                    // return 13.
                    val sdk_date = field.get(clazz.newInstance()) as String
                    if (TextUtils.equals("20200702", sdk_date)) {
                        //1.0.25 和 13 的版本区分点
                        version = OAID_VERSION_25
                        break
                    }
                }
            }
            //1.1.0 和 25 的版本区分点
            return if (hasCertClasses()) {
                // The presence of both certificate classes overrides any result from the field
                // scan.
                OAID_VERSION_110
            } else version

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached when any reflection step throws, including when MdidSdkHelper is absent; init
        // then calls the reflective version 13 handler, which fails inside its own catch.
        return OAID_VERSION_13
    }

    private fun hasCertClasses(): Boolean {
        return try {
            // Only ClassNotFoundException is caught here; other failures from Class.forName are
            // not caught here.
            Class.forName("com.bun.miitmdid.core.CertChecker")
            Class.forName("com.bun.miitmdid.core.InfoCode")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }
}
