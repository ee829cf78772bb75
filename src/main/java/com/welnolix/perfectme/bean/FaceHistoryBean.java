package com.welnolix.perfectme.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One slider step of a face screen: the FaceEnum ordinal it changed, its value before and after,
 * and the tab it was made on (currentIndex) and the tab before it (perIndex).
 */
public class FaceHistoryBean {
    private float fromValue;
    private float toValue;
    private int index;
    private int currentIndex;
    private int perIndex;
    private List<Integer> intensitys = new ArrayList<>();

    public FaceHistoryBean() {
    }

    public FaceHistoryBean(float fromValue, int index, int currentIndex, int perIndex, List<Integer> intensitys) {
        this.fromValue = fromValue;
        this.index = index;
        this.currentIndex = currentIndex;
        this.perIndex = perIndex;
        if (intensitys != null) {
            this.intensitys = intensitys;
        }
    }

    public float getFromValue() {
        return fromValue;
    }

    public void setFromValue(float fromValue) {
        this.fromValue = fromValue;
    }

    public float getToValue() {
        return toValue;
    }

    public void setToValue(float toValue) {
        this.toValue = toValue;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public int getPerIndex() {
        return perIndex;
    }

    public void setPerIndex(int perIndex) {
        this.perIndex = perIndex;
    }

    public List<Integer> getIntensitys() {
        return intensitys;
    }
}
