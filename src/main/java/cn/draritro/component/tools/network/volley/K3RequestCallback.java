/*
 * Receives the K3ResultInfo of one finished request.
 */
package cn.draritro.component.tools.network.volley;

public interface K3RequestCallback {

    void onResponse(K3ResultInfo resultInfo);
}
