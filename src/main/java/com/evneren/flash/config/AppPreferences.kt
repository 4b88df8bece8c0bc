package com.evneren.flash.config

/**
 * The app preferences under the name ShareViewModel uses.
 */
typealias AppPreferences = AppPreferencesImpl
