/*
 * Holds one quiz choice: the text shown on its button and its question mode.
 */
package com.valnevan.mac.sjhtbook.widget.quiz;

public final class Option {

    String label;
    int type;

    public Option(int type, String label) {
        this.type = type;
        this.label = label;
    }
}
