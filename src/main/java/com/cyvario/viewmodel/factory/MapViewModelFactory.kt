/*
 * Builds ViewModels from an injected map of class keys to providers. It throws
 * IllegalArgumentException when no key fits and wraps any provider exception in a
 * RuntimeException.
 */
package com.cyvario.viewmodel.factory

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class MapViewModelFactory constructor(private val mViewModels: Map<Class<out ViewModel?>?, Provider<ViewModel?>>) :
    ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Takes the first key that is modelClass or one of its subtypes, so when several keys fit,
        // the map's iteration order decides which provider is used.
        val creator = mViewModels.entries.firstOrNull { modelClass.isAssignableFrom(it.key) }?.value
        return if (creator == null) {
            throw IllegalArgumentException("unknown model class $modelClass")
        } else {
            try {
                creator.get() as T
            } catch (e: Exception) {
                throw RuntimeException(e)
            }
        }
    }
}
