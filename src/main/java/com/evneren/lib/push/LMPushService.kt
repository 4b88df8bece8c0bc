/*
 * Empty PushService subclass; every behavior comes from the push SDK.
 */
package com.evneren.lib.push

import com.igexin.sdk.PushService

class LMPushService : PushService() {
}
