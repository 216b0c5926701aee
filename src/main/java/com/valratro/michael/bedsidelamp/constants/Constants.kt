/*
 * Shared string values: prefixes and suffixes that Adapter.getImage checks item names against, a
 * default animation file name, a preferences file name, and string keys.
 */
package com.valratro.michael.bedsidelamp.constants

class Constants {
    companion object {
        val MP4: String = ".mp4"
        /**
         * Adapter.getImage skips all loading for names ending with this.
         */
        val ARRAY: String ="]"
        val HTTP: String ="http"
        val FILE: String ="//"
        val DEFAULT_ANIMATION =
            "eframe.mp4"
        val PREFS_FILENAME = "com.valratro.michael.bedsidelamp.prefs"
        val TIME_TO_OFF_SLEEP = "time_off"
        val RESOURCE = "resource_to_show"
        val RESOURCE_LOCAL = "resource_local"
        val MESSAGE = "message"
        val TIME_ON = "time_on"
        val TIME_OFF = "time_off"
        val TIME_SLIDE_IMAGES = "time_slide"

        val MESSAGE_R = "message_r"
        val TIME_R = "time_r"
        val CLOCK_R = "clock_r"
    }
}
