/*
 * A result callback: success carries a data string, and failure carries a message and a code.
 */
package cn.draritro.gamesdk.api;

public interface KKKCallback {
    void onSuccess(String data);

    void onFailure(String msg, int code);
}
