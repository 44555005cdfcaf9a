/*
 * Plain mutable holder whose public fields are set directly or through the constructor. toString
 * quotes msg and data, e.g. K3ResultInfo{code=0, msg='ok', data='null'} when data is null.
 */
package cn.draritro.component.tools.network.volley;

/**
 * A request's result: code, message and the data text.
 */
public class K3ResultInfo {

    public int code;
    public String msg;
    public String data;

    public K3ResultInfo() {
    }

    public K3ResultInfo(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    @Override
    public String toString() {
        return "K3ResultInfo{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
