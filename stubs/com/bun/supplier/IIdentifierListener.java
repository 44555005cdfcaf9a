// Stand-in for the MSA device-id SDK's IIdentifierListener (older supplier package): receives the id supplier.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
