package cn.draritro.component.tools.msa

import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier

internal class K3MdidHandler13Listener(private val callback: K3MsaInitCallback?) : IIdentifierListener {

    override fun OnSupport(isSupport: Boolean, supplier: IdSupplier?) {

        // A null supplier returns without any callback, so the caller hears nothing.
        if (supplier == null) {
            return
        }

        if (!supplier.isSupported) {
            android.util.Log.v("kkk_tools", "初始化MSA，不支持的设备")
            callback?.error(1008612, "不支持的设备")
            return
        }

        // The shared fields are written before success() runs, so code inside success() sees the
        // new ids.
        K3MsaHandler.oaid = supplier.oaid
        K3MsaHandler.vaid = supplier.vaid
        K3MsaHandler.aaid = supplier.aaid

        callback?.success("获取补充设备参数成功")
    }
}
