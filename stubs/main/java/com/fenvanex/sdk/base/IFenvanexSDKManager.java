// Stand-in for the Fenvanex correction SDK (not served; native library): the manager interface the in-tree FenvanexSDKManagerImp implements.
package com.fenvanex.sdk.base;

import com.fenvanex.sdk.conf.SdkConf;

public interface IFenvanexSDKManager {
    int sdkInit(SdkConf config);

    int sdkStart();

    int sdkStop();

    int sdkFinal();

    int sdkSendGGA(double lat, double lon, double height);

    int sdkSendGGAStr(String gga);

    int sdkSendGeo(double lat, double lon, int level);

    String sdkGetVer();
}
