/*
 * Each helper appends to the builder it is given and shows the builder's whole text, so one
 * builder can carry a fixed prefix into a TextView.
 */
package app.util;

import android.widget.TextView;

/**
 * Small StringBuilder helpers for the counters and event names the adapters show and log.
 */
public class TextFormatter {

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder(prefix);
    }

    /**
     * The builder keeps what was appended. Calling this twice on the same builder with 5 and then
     * 6 after the prefix "Likes " shows "Likes 56", so each displayed value needs a new builder.
     */
    public static void appendAndSetText(StringBuilder sb, int value, TextView textView) {
        sb.append(value);
        textView.setText(sb.toString());
    }

    public static void appendWithSuffixAndSetText(StringBuilder sb, int value, String suffix, TextView textView) {
        sb.append(value).append(suffix);
        textView.setText(sb.toString());
    }
}
