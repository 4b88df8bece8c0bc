/*
 * Message subclass whose type is fixed to "live_start" and whose user is null.
 */
package com.evneren.flash.model.live

class LiveStartMessage : Message(type = "live_start", user = null)
