package cn.draritro.gamesdk.base.inter;

/**
 * A one-shot answer from the SDK: what is 0 for success, message says what happened, data carries the result.
 */
public interface IResponse<T> {
    void onResponse(int what, String message, T data);
}
