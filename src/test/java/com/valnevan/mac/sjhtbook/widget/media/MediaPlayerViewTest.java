/*
 * formatTime turns milliseconds into HH:MM:SS past an hour and MM:SS otherwise, dropping spare
 * milliseconds: 65,999 gives 01:05.
 */
package com.valnevan.mac.sjhtbook.widget.media;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MediaPlayerViewTest {

    @Test
    public void formatTimeShowsHoursOnlyWhenThereAreAny() {
        assertEquals("01:02:05", MediaPlayerView.formatTime(3725000));
        assertEquals("01:05", MediaPlayerView.formatTime(65999));
    }
}
