package com.s.s;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each get() builds a new TonePlayer from a newly provided ToneGenerator, and nothing is cached
 * here.
 */
public final class TonePlayerFactory implements Factory<TonePlayer> {
  private final Provider<ToneGenerator> toneGeneratorProvider;

  public TonePlayerFactory(Provider<ToneGenerator> provider) {
    this.toneGeneratorProvider = provider;
  }

  @Override
  public TonePlayer get() {
    return createTonePlayer();
  }

  public final TonePlayer createTonePlayer() {
    return newTonePlayer(this.toneGeneratorProvider.get());
  }

  public static TonePlayerFactory create(Provider<ToneGenerator> provider) {
    return new TonePlayerFactory(provider);
  }

  public static TonePlayer newTonePlayer(ToneGenerator toneGenerator) {
    return new TonePlayer(toneGenerator);
  }
}
