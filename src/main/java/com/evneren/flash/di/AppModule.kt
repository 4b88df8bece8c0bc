/*
 * Dagger module whose only role is to declare AppSubcomponent as its subcomponent.
 */
package com.evneren.flash.di

import dagger.Module

@Module(subcomponents = [AppSubcomponent::class])
class AppModule
