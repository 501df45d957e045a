// Stand-in for the CMCC positioning SDK (not served; native library): its service ports.
package com.cmcc.sy.hap.sdk;

public enum ServerPortEnum {
    CMCC_PORT_A, CMCC_PORT_B
}
