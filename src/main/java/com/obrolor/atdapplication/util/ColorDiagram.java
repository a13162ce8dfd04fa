/*
 * Maps the first character of a text to one of the round colour drawables, so texts with the same
 * leading character get the same drawable.
 */
package com.obrolor.atdapplication.util;

import com.obrolor.atdapplication.R;

public class ColorDiagram {

    public static int[] roundColors = {
            R.drawable.round_color_1,
            R.drawable.round_color_2,
            R.drawable.round_color_3,
            R.drawable.round_color_4,
            R.drawable.round_color_5,
            R.drawable.round_color_6
    };

    public static int getDrawableRes(StringBuilder source) {

        Character ch = source.toString().toUpperCase().charAt(0);

        // A letter gives 10 to 35 in either case, so 'A' gives 10 % 6 = 4. A character with no
        // integer value gives a negative number, which the next line turns into index 0. An empty
        // source throws at charAt(0).
        int i = Character.getNumericValue(ch) % roundColors.length;
        i = i >= 0 && i <= roundColors.length - 1 ? i : 0;

        return roundColors[i];
    }
}
