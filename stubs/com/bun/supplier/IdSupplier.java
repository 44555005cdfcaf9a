// Stand-in for the MSA device-id SDK's IdSupplier (older supplier package): the device's ids.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
