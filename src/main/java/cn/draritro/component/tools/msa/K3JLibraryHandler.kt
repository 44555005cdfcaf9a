package cn.draritro.component.tools.msa

import android.app.Application
import android.content.Context

/**
 * The 1.0.10 and 1.0.13 MSA SDKs need their entry class started before InitSdk.
 */
internal object K3JLibraryHandler {

    internal fun init(app: Application) {
        try {
            // Looked up by reflection, so a build without the old SDK still runs.
            Class.forName("com.bun.miitmdid.core.JLibrary")
                .getMethod("InitEntry", Context::class.java)
                .invoke(null, app)
        } catch (t: Throwable) {
            android.util.Log.e("kkk_tools", "MSA JLibrary.InitEntry失败：" + t.message)
        }
    }
}
