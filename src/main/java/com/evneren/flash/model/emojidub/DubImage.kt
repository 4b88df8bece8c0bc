/*
 * Gson-mapped record holding a nullable title image read from the "title_image" key.
 */
package com.evneren.flash.model.emojidub

import com.google.gson.annotations.SerializedName

data class DubImage(@SerializedName("title_image") var titleImage: String?)
