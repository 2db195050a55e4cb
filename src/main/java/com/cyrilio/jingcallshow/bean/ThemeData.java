package com.cyrilio.jingcallshow.bean;

import java.io.Serializable;

/** Holder of Theme. */
public class ThemeData {

    /** The chosen call show: its video address and the answer / refuse button images (kept as JSON in the prefs). */
    public static class Theme implements Serializable {

        private String title;
        private String video;
        private String answer;
        private String refuse;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVideo() {
            return video;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public String getAnswer() {
            return answer;
        }

        public String getRefuse() {
            return refuse;
        }
    }
}
