/*
 * A dagger Factory producing AudioTrackAlertPlayer instances: get() calls createTonePlayer, which
 * asks the ToneGenerator provider for a generator and hands it to the static newTonePlayer. The
 * static create builds the factory from a provider, and newTonePlayer can also build a player from
 * an existing generator without any provider.
 */
package com.s.s;

import dagger.internal.Factory;

import com.prirotix.audio.AudioTrackAlertPlayer;

import javax.inject.Provider;

/**
 * Each get() builds a new AudioTrackAlertPlayer from a newly provided ToneGenerator, and nothing
 * is cached here.
 */
public final class TonePlayerFactory implements Factory<AudioTrackAlertPlayer> {
  private final Provider<ToneGenerator> toneGeneratorProvider;

  public TonePlayerFactory(Provider<ToneGenerator> provider) {
    this.toneGeneratorProvider = provider;
  }

  @Override
  public AudioTrackAlertPlayer get() {
    return createTonePlayer();
  }

  public final AudioTrackAlertPlayer createTonePlayer() {
    return newTonePlayer(this.toneGeneratorProvider.get());
  }

  public static TonePlayerFactory create(Provider<ToneGenerator> provider) {
    return new TonePlayerFactory(provider);
  }

  public static AudioTrackAlertPlayer newTonePlayer(ToneGenerator toneGenerator) {
    return new AudioTrackAlertPlayer(toneGenerator);
  }
}
