// Stand-in for the melvelia RTCM correction SDK (not served): a capability of the signed-in account.
package com.melvelia.sdk.core;

public final class CapInfo {
}
