// Stand-in for the Kuaishou game SDK's KwaiPayResultListener: the pay result callback.
package com.kwai.sdk;

public interface KwaiPayResultListener {
    void onPayFailed(DataFailed dataFailed);

    void onPaySucceed(DataSucceed dataSucceed);

    class DataFailed {
        public int errcode;
        public String msg;
    }

    class DataSucceed {
    }
}
