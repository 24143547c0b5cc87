// Stand-in for the ad SDK's download click interceptor: a() true drops the click.
package com.bytedance.sdk.openadsdk.downloadnew.a.a;

public interface a {
    boolean a();
}
