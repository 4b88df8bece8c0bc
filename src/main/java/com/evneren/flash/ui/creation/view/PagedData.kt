/*
 * Holds the tracks shown on one page of the music panel.
 */
package com.evneren.flash.ui.creation.view

import com.evneren.flash.model.creation.BackgroundMusicData

data class PagedData(var list: List<BackgroundMusicData>)
