// Stand-in for MSA OAID SDK (miit_mdid_1.0.x.aar, MSA alliance): the identifier holder; never produced here.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
