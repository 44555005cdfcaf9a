package cn.draritro.gamesdk.base.entity;

import org.json.JSONObject;

/**
 * A channel's extras for an order; an intercepted order is not placed and interceptMsg is shown.
 */
public class OrderExtParams {
    public JSONObject extParams;
    public boolean isIntercept = false;
    public String interceptMsg;

    public OrderExtParams(JSONObject extParams) {
        this.extParams = extParams;
    }
}
