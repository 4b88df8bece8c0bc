package com.evneren.flash.model.user

private const val TAG = "UserIORecord"
