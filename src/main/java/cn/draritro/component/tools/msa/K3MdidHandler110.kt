/*
 * Initializes the MSA identifier SDK through its certificate path: once it succeeds, it reads a
 * PEM certificate from the app's assets and registers it with MdidSdkHelper. It then sets a global
 * timeout and starts the SDK with a listener that wraps the caller's callback. Every InitSdk
 * return code goes to callback.error with a message, and the listener receives any identifiers
 * later. A flag on this object skips the certificate step on later calls once it has succeeded.
 */
package cn.draritro.component.tools.msa

import android.content.Context
import android.text.TextUtils
import com.bun.miitmdid.core.MdidSdkHelper
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import kotlin.jvm.JvmStatic

/**
 * 110版本初始化OAID
 */
internal object K3MdidHandler110 {

    /**
     * Becomes true only when InitCert reports success and is never reset, so a failed attempt
     * retries the certificate on the next init call.
     */
    private var certInitialized = false

    internal fun init(context: Context?, callback: K3MsaInitCallback?) {
        if (context == null) {
            return
        }

        try {
            android.util.Log.v("kkk_tools", "初始化MSA , version : 1.1.0")

            if (!certInitialized) {
                try {
                    // The asset name is the package name plus .cert.pem; a missing asset or read
                    // error gives null and an empty file gives an empty string, and both are
                    // reported as -1.
                    val certPem = loadPemFromAssetFile(context, "${context.packageName}.cert.pem")
                    if (TextUtils.isEmpty(certPem)) {
                        callback?.error(-1,
                            "MSA assets目录下${context.packageName}.cert.pem证书内容不存在")
                        return
                    }

                    // Only Error subclasses are caught around this block; an Exception thrown here
                    // reaches the outer catch, which logs it without calling the callback.
                    certInitialized = MdidSdkHelper.InitCert(context, certPem)

                } catch (error: Error) {
                    error.printStackTrace()
                    callback?.error(-2, "MSA初始化证书异常")
                    return
                }

                if (!certInitialized) {
                    callback?.error(-3, "MSA初始化证书失败")
                    return
                }
            }

            try {
                // A failure to set the timeout is printed and ignored so that SDK startup still
                // goes ahead.
                MdidSdkHelper.setGlobalTimeout(5000)
            } catch (error: Error) {
                error.printStackTrace()
            }

            val errCode = MdidSdkHelper.InitSdk(context, true, K3MdidHandler110Listener(callback))

            when (errCode) {
                1008610 -> {
                    callback?.error(1008610, "获取接口是同步的，SDK 内部会回调 onSupport")
                    return
                }

                1008614 -> {
                    callback?.error(1008614, "获取接口是异步的，SDK 内部会回调 onSupport")
                    return
                }

                1008612 -> {
                    callback?.error(1008612, "不支持的设备, SDK 内部不会回调 onSupport")
                    return
                }

                1008611 -> {
                    callback?.error(1008611, "不支持的设备厂商, SDK 内部不会回调 onSupport")
                    return
                }

                1008613 -> {
                    callback?.error(1008613, "加载配置文件出错, SDK 内部不会回调 onSupport")
                    return
                }

                1008616 -> {
                    callback?.error(1008616, "证书未初始化或证书无效，SDK 内部不会回调 onSupport")
                    return
                }


                1008615 -> {
                    callback?.error(1008615, "sdk 调用出错, SSDK 内部不会回调 onSupport")
                    return
                }

                else -> {
                    // Codes not listed above are still reported, with a message saying it is
                    // unknown whether onSupport follows.
                    callback?.error(errCode, "无法确定是否调用onSupport")
                    return
                }
            }

        } catch (e: Exception) {
            android.util.Log.e("kkk_tools", "初始化MSA异常：" + e.message)
            e.printStackTrace()
        }

    }

    //从assets文件中读取证书
    @JvmStatic
    fun loadPemFromAssetFile(context: Context?, assetsCertFileName: String?): String? {
        // Returns null for a missing context or empty name, and for an IOException such as a
        // missing asset; otherwise each line gets a trailing newline, so a two-line file comes
        // back as two newline-terminated lines.
        if (context == null || TextUtils.isEmpty(assetsCertFileName)) {
            return null
        }
        // 读取证书
        val builder = StringBuilder()
        try {
            val inputStream = context.assets.open(assetsCertFileName!!)
            BufferedReader(InputStreamReader(inputStream)).use { reader ->
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    builder.append(line)
                    builder.append('\n')
                }
                // Returning from inside use closes the reader, and with it the asset stream,
                // before the string is handed back.
                return builder.toString()
            }
        } catch (e: IOException) {
            android.util.Log.e("kkk_tools", "MSA loadPemFromAssetFile failed. " + e.message)
        }
        return null
    }
}
