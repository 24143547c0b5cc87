/*
 * Static helpers that join any objects with StringBuilder.append, so a null part shows up as the
 * text null.
 */
package shared.text.strings.helper;

/**
 * Builds log and header texts.
 */
public class MessageBuilder {

    public static StringBuilder create(String begin) {
        // String.valueOf turns a null begin into the text null, where the StringBuilder
        // constructor would throw.
        return new StringBuilder(String.valueOf(begin));
    }

    public static StringBuilder builder(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb;
    }

    public static String concat(Object... parts) {
        return builder(parts).toString();
    }

    public static String append(StringBuilder sb, Object... parts) {
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
