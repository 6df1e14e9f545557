/*
 * Holds one decoded frame as DataParser2.parseFrame fills it through setters. Fields are
 * package-private and only valid and waveform have getters, so other readings are reachable only
 * inside this package. valid defaults to false and waveform to null until set.
 */
package com.lorletor.doctor.bluetooth.until;

import java.util.ArrayList;

public class FrameData {
    boolean valid;
    ArrayList<Integer> waveform;
    int pulse;
    int diastole;
    int shrink;
    int heartRate;
    String errorMessage;


    int index;

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Keeps the given list itself, so later changes to that list show through getWaveform.
     */
    public void setWaveform(ArrayList<Integer> waveform) {
        this.waveform = waveform;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }

    public ArrayList<Integer> getWaveform() {
        return waveform;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDiastole(int diastole) {
        this.diastole = diastole;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }
}
