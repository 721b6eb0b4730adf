package com.mhadikz.toaster;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the Toaster library: shows the title and the description as a plain Toast.
 */
public class Toaster {

    public enum Status { ERROR }

    public static class Builder {
        private final Context context;
        private String title = "";
        private String description = "";
        private int duration = Toast.LENGTH_SHORT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * Toast's own durations: 0 for short, 1 for long.
         */
        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * A plain Toast has no status colours, so the status changes nothing.
         */
        public Builder setStatus(Status status) {
            return this;
        }

        public void show() {
            Toast.makeText(context, title + "\n" + description, duration).show();
        }
    }
}
