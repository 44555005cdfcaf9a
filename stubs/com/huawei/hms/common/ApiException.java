// Stand-in for the Huawei HMS ApiException: a failed HMS call, carrying its Status.
package com.huawei.hms.common;

import com.huawei.hms.support.api.client.Status;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    protected final Status status;

    public ApiException(Status status) {
        super(status.getStatusMessage() == null
                ? String.valueOf(status.getStatusCode())
                : status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }

    public int getStatusCode() {
        return status.getStatusCode();
    }
}
