package utilities;

import android.content.Context;

import com.evvario.ihp.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberUtility {

    /**
     * Groups the digits by thousands: "1234567" gives "1,234,567".
     */
    public String putCommas(String number) {
        DecimalFormat format = new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.ENGLISH));
        return format.format(Double.parseDouble(number));
    }

    /**
     * Shortens a large number to one decimal of its unit: 2500000 gives "2.5 million", or "2.5M"
     * with shortForm. Numbers below a million keep all their digits, with commas.
     */
    public String truncateNumber(Context context, BigInteger number, boolean shortForm) {
        int[] units = {R.string.number_trillion, R.string.number_billion, R.string.number_million};
        String[] shortUnits = {"T", "B", "M"};
        DecimalFormat format = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.ENGLISH));
        for (int i = 0; i < units.length; i++) {
            BigInteger unit = BigInteger.TEN.pow(12 - 3 * i);
            if (number.abs().compareTo(unit) >= 0) {
                String value = format.format(new BigDecimal(number).divide(new BigDecimal(unit)));
                return shortForm ? value + shortUnits[i] : value + " " + context.getString(units[i]);
            }
        }
        return putCommas(number.toString());
    }
}
