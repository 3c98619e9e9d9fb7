package com.stripe.stripeterminal.external.callable;

import com.stripe.stripeterminal.external.models.Reader;

import java.util.List;

/** Stand-in for the card-reader SDK: hears the readers that discovery finds. */
public interface DiscoveryListener {
    void onUpdateDiscoveredReaders(List<Reader> readers);
}
