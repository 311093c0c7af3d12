package com.midea.model;

/**
 * A name and its spelling in Latin letters (the pinyin of a Chinese name), which orders it and
 * gives its index letter.
 */
public class SortModel {
    private final String name;
    private final String letters;

    public SortModel(String name, String letters) {
        this.name = name;
        this.letters = letters;
    }

    public String getName() {
        return name;
    }

    public String getLetters() {
        return letters;
    }
}
