/*
 * Keeps the five most recently picked colors, newest first, stored as a JSON array string in the
 * app preferences under one fixed key. The single instance reads the stored list when it is built,
 * addColor puts a color at the front, drops the oldest entry when the list is full and writes the
 * whole list back, and getColorArray copies the list into a plain int array.
 */
package prilaren.com.pack.helper;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.util.PrefsManager;

public class ColorPickerHistory {
    private static ColorPickerHistory instance = new ColorPickerHistory();

    public static ColorPickerHistory getInstance() {
        if (null == instance) {
            instance = new ColorPickerHistory();
        }
        return instance;
    }

    private List<Integer> colors;
    private final int maxSize = 5;
    private final String colorPickerKey = "color_picker_list";

    private ColorPickerHistory() {
        colors = new ArrayList<>();
        loadColors();
    }

    private void loadColors() {
        colors = new ArrayList<>();
        String jsonString = PrefsManager.getInstance().getPrefs().getString(colorPickerKey, null);
        if (jsonString == null) {
            return;
        }
        colors = JSON.parseArray(jsonString).toJavaObject(List.class);
    }

    private void saveColors() {
        String jsonString = JSON.toJSONString(colors);
        PrefsManager.getInstance().getPrefs().putString(colorPickerKey, jsonString);
    }

    public synchronized void addColor(int color) {
        if (colors == null) {
            colors = new ArrayList<>();
        }

        // The oldest entry is dropped only when the list is exactly full, so with maxSize 5 the
        // sixth add leaves five entries with the new color at index 0.
        if (colors.size() == maxSize) {
            colors.remove(colors.size() - 1);
        }

        colors.add(0, color);
        saveColors();
    }

    public int[] getColorArray() {
        if (colors == null) {
            return null;
        }

        // An empty history returns null, not an empty array, so callers must check for null.
        if (colors.size() == 0) {
            return null;
        }

        int[] array = new int[colors.size()];
        for (int i = 0; i < colors.size(); i++) {
            array[i] = colors.get(i);
        }

        return array;
    }
}
