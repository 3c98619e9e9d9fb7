/*
 * Declares one operation: play an alert for a given AudioAlertType.
 */
package com.s.s;

import com.stripe.hardware.status.AudioAlertType;

public interface AudioAlertPlayer {

    void playAlert(AudioAlertType type);
}
