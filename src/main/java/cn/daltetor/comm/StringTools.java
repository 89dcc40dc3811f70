package cn.daltetor.comm;

import android.widget.EditText;

import java.text.DecimalFormat;
import java.util.Random;

public class StringTools {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Letters and digits, chosen at random.
     */
    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * Thousands separators: 12345 gives "12,345".
     */
    public static String formatTosepara(int data) {
        return new DecimalFormat("#,###").format(data);
    }

    /**
     * Thousands separators and two decimals, with no leading zero (callers put a "0" in front of
     * values below 1): 0.85 gives ".85", 1234.5 gives "1,234.50".
     */
    public static String formatToseparaFloat(float data) {
        DecimalFormat format = new DecimalFormat("#,###.00");
        format.setMinimumIntegerDigits(0);
        return format.format(data);
    }

    public static String getStatusContentFromEditText(EditText editText) {
        return editText.getText().toString();
    }
}
