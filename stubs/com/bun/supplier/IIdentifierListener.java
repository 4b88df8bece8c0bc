// Stand-in for MSA OAID SDK (miit_mdid_1.0.x.aar, MSA alliance): the result listener; never called here.
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupported, IdSupplier supplier);
}
