/*
 * Dagger factory whose get() returns a new CreationTemplateRepository wrapping the creation API;
 * it implements the raw Factory type, so callers receive Object.
 */
package com.evneren.flash.data.repository;

import com.evneren.flash.data.api.CreationApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class CreationTemplateRepositoryFactory implements Factory {
    private final Provider<CreationApi> apiProvider;

    public CreationTemplateRepositoryFactory(Provider<CreationApi> apiProvider) {
        this.apiProvider = apiProvider;
    }

    @Override
    public final Object get() {
        return new CreationTemplateRepository(this.apiProvider.get());
    }
}
