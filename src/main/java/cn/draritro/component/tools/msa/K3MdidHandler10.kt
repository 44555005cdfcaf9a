package cn.draritro.component.tools.msa

import android.content.Context
import com.bun.supplier.IIdentifierListener

/**
 * 10版本初始化OAID
 */
internal object K3MdidHandler10 {

    internal fun init(context: Context?, callback: K3MsaInitCallback?) {
        if (context == null) {
            return
        }

        try {
            android.util.Log.v("kkk_tools", "初始化MSA , version : 1.0.10")

            val listener = K3MdidHandler13Listener(callback)
            // InitSdk is looked up by reflection with the com.bun.supplier listener type. A
            // missing class or a signature mismatch throws into the catch below.
            val clazz = Class.forName("com.bun.miitmdid.core.MdidSdkHelper")
            val method = clazz.getMethod("InitSdk", Context::class.java, Boolean::class.java, IIdentifierListener::class.java)
            val errCode = method.invoke(null, context, true, listener) as Int

            // Codes not listed here get no callback from this method; the listener reports.
            when (errCode) {
                1008611 -> {
                    callback?.error(errCode, "不支持的厂商")
                    return
                }

                1008612 -> {
                    callback?.error(errCode, "不支持的设备")
                    return
                }

                1008613 -> {
                    callback?.error(errCode, "加载配置文件出错")
                    return
                }

                1008614 -> {
                    callback?.error(errCode, "信息将会延迟返回，获取数据可能在异步线程，取决于设备")
                    return
                }

                1008615 -> {
                    callback?.error(errCode, "反射调用出错")
                    return
                }
            }

        } catch (e: Exception) {
            // Exceptions are only logged; the callback is not told.
            android.util.Log.e("kkk_tools", "初始化MSA异常：" + e.message)
            e.printStackTrace()
        }

    }
}
