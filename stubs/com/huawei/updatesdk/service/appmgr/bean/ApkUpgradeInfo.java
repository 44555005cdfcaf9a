// Stand-in for the Huawei update SDK's ApkUpgradeInfo: the details of an available app update.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
