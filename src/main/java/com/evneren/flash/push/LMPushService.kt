/*
 * Subclasses the SDK's PushService without changes; Push.initialize hands this class to
 * PushManager.
 */
package com.evneren.flash.push

import com.igexin.sdk.PushService

class LMPushService : PushService() {
}
