/*
 * Message for a user entering, fixed to the enter type with that user.
 */
package com.evneren.flash.model.live

class MemberJoinMessage(user: Message.UserInfo) : Message(TYPE_ENTER, user)
