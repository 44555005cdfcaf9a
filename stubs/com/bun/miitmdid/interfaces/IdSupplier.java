// Stand-in for the MSA device-id SDK's IdSupplier (miitmdid interfaces): the device's ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();
}
