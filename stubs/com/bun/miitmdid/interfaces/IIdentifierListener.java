// Stand-in for the MSA device-id SDK's IIdentifierListener (miitmdid interfaces): receives the id supplier.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
