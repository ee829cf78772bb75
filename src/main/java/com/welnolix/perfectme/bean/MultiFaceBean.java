package com.welnolix.perfectme.bean;

import com.welnolix.perfectme.data.FaceEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved edit state of one face: its undo and redo steps and its FaceEnum values by ordinal.
 */
public class MultiFaceBean {
    private final List<FaceHistoryBean> historyList = new ArrayList<>();
    private final List<FaceHistoryBean> reHistoryList = new ArrayList<>();
    private final float[] reshapeIntensitys = new float[FaceEnum.values().length];

    public MultiFaceBean() {
        for (FaceEnum e : FaceEnum.values()) {
            reshapeIntensitys[e.ordinal()] = e == FaceEnum.RESHAPE_TYPE_INDEX_LIPS_BRIGHTEN ? 0f : 0.5f;
        }
    }

    public List<FaceHistoryBean> getHistoryList() {
        return historyList;
    }

    public List<FaceHistoryBean> getReHistoryList() {
        return reHistoryList;
    }

    public float[] getReshapeIntensitys() {
        return reshapeIntensitys;
    }
}
