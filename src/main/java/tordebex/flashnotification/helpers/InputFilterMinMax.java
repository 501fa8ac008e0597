/*
 * Range filter for numeric text fields: it builds the text that an edit would leave and then
 * accepts or rejects the whole edit.
 */
package tordebex.flashnotification.helpers;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets an edit through only when the text it leaves is empty or a whole number within [min, max].
 */
public class InputFilterMinMax implements InputFilter {

    private int min;
    private int max;

    /**
     * The bounds arrive as strings and are parsed once; a bound that is not a number makes the
     * constructor throw NumberFormatException.
     */
    public InputFilterMinMax(String min, String max){
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The text after the edit is the part of dest before dstart, then the inserted source
        // range, then dest from dend on. For example, dest "3" with "5" typed at the end gives
        // "35".
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if(result.isEmpty())
            return null;
        try{
            int value = Integer.parseInt(result);
            if(value >= min && value <= max)
                return null;
        } catch(NumberFormatException e){}
        // Returning "" drops the inserted text, so dest keeps its old content; returning null
        // keeps the edit as typed. Text that is not a number, or that is too large for an int,
        // reaches this line through the catch.
        return "";
    }
}
