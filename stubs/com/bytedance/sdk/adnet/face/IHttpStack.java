// Stand-in for Pangle ads (ByteDance com.bytedance.sdk.adnet): the type of the HTTP stack given to TTAdConfig.Builder.httpStack; the stand-in sends no requests, so it asks nothing of it.
package com.bytedance.sdk.adnet.face;

public interface IHttpStack {
}
