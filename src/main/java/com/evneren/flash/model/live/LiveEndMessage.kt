/*
 * Message subclass whose type is fixed to "live_end" and whose user is null.
 */
package com.evneren.flash.model.live

class LiveEndMessage : Message(type = "live_end", user = null)
