package app.text;

import java.text.Normalizer;

/**
 * Converts Vietnamese letters that have no Unicode decomposition to their plain form, so that the
 * accent stripping after it leaves only ASCII keywords ("đề" -> "de" after NFD).
 */
public class TextConverter {

    public static String convert(String text) {
        return text.replace('\u0111', 'd').replace('\u0110', 'D');
    }

    /** The text without accents: đ to d, then NFD with its combining marks dropped. */
    public static String stripAccents(String text) {
        return Normalizer.normalize(convert(text), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
