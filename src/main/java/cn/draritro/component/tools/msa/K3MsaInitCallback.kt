package cn.draritro.component.tools.msa

/**
 * The outcome of an MSA initialisation: success once the ids are stored in K3MsaHandler, or an
 * error code with its text.
 */
interface K3MsaInitCallback {

    fun success(msg: String)

    fun error(code: Int, msg: String)
}
