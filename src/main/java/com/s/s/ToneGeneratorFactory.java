/*
 * A dagger Factory that builds a new ToneGenerator around the AudioManager its provider returns.
 * get() delegates to createToneGenerator, which pulls from the provider on each call and passes
 * the result to the static newToneGenerator; create is a static shortcut for the constructor.
 */
package com.s.s;

import android.media.AudioManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ToneGeneratorFactory implements Factory<ToneGenerator> {
    private final Provider<AudioManager> audioManagerProvider;

    public ToneGeneratorFactory(Provider<AudioManager> provider) {
        this.audioManagerProvider = provider;
    }

    @Override
    public ToneGenerator get() {
        return this.createToneGenerator();
    }

    public final ToneGenerator createToneGenerator() {
        return newToneGenerator(this.audioManagerProvider.get());
    }

    public static ToneGeneratorFactory create(Provider<AudioManager> audioManagerProvider) {
        return new ToneGeneratorFactory(audioManagerProvider);
    }

    public static ToneGenerator newToneGenerator(AudioManager audioManager) {
        return new ToneGenerator(audioManager);
    }
}
