package cn.draritro.component.tools.msa

import android.content.Context

/**
 * 10版本初始化OAID: the 1.0.10 SDK is started like the 1.0.13 one (InitSdk with the com.bun.supplier
 * listener), so its init is handed on to K3MdidHandler13.
 */
internal object K3MdidHandler10 {

    internal fun init(context: Context?, callback: K3MsaInitCallback?) {
        android.util.Log.v("kkk_tools", "初始化MSA , version : 1.0.10")
        K3MdidHandler13.init(context, callback)
    }
}
