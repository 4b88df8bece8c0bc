/*
 * Message for a user leaving, fixed to the leave type with that user.
 */
package com.evneren.flash.model.live

class MemberLeaveMessage(user: Message.UserInfo) : Message(TYPE_LEAVE, user)
