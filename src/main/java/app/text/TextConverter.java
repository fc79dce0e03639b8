package app.text;

/**
 * Converts Vietnamese letters that have no Unicode decomposition to their plain form, so that the
 * accent stripping after it leaves only ASCII keywords ("đề" -> "de" after NFD).
 */
public class TextConverter {

    public static String convert(String text) {
        return text.replace('\u0111', 'd').replace('\u0110', 'D');
    }
}
