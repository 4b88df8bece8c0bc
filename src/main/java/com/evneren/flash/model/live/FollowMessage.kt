/*
 * Passes the type string "follow" and the given user to Message.
 */
package com.evneren.flash.model.live

class FollowMessage(user: Message.UserInfo) : Message("follow", user)
