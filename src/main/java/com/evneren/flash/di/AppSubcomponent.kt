/*
 * Dagger subcomponent that injects App, created through the AndroidInjector.Builder declared
 * inside it.
 */
package com.evneren.flash.di

import com.evneren.flash.App
import dagger.Subcomponent
import dagger.android.AndroidInjector

@Subcomponent
interface AppSubcomponent : AndroidInjector<App> {
    @Subcomponent.Builder
    abstract class Builder : AndroidInjector.Builder<App>()
}
