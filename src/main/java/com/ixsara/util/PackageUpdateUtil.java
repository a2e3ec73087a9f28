/*
 * Verifies the app signature for a product. Every entry in PageData.mAllUpdateData with the same
 * package name is checked. Only when none matches is a ManagerData built from the product itself
 * and checked instead.
 */
package com.ixsara.util;

import android.content.Context;

import com.ixsara.bean.ManagerData;
import com.ixsara.bean.PageData;
import com.ixsara.bean.ProductData;

/** 升级包签名校验 */
public class PackageUpdateUtil {
    // 校验当前应用对应升级包的签名，不在升级列表中时按应用数据校验
    public static void checkSign(Context context, ProductData data) {
        boolean isInclude = false;
        for (int i = 0; i < PageData.mAllUpdateData.size(); i++) {
            ManagerData appData = PageData.mAllUpdateData.get(i);
            System.out.println("============================");
            if (data.strPackageName.equals(appData.strPackageName)) {
                isInclude = true;
                ManagerUtil.checkAppSign(appData, null);
            }
        }
        if (!isInclude) {
            ManagerData appData = ManagerUtil.getManagerData(data);
            ManagerUtil.checkAppSign(appData, null);
        }
    }
}
