/*
 * Holds one question record as strings; type picks the mode, optionCount is parsed as the row
 * count, and answer holds the expected letters, or yes or no for judge items.
 */
package com.valnevan.mac.sjhtbook.widget.quiz;

public final class QuizItem {
    public String time;
    private String serial;
    String type;
    String title;
    String optionCount;
    String answer;

    public QuizItem(String serial, String time, String type, String title, String optionCount, String answer) {
        this.serial = serial;
        this.time = time;
        this.type = type;
        this.title = title;
        this.optionCount = optionCount;
        this.answer = answer;
    }
}
