/*
 * Turns a string into an uppercase initials key. Each character above code 128 is replaced by the
 * first letter of its first toneless pinyin reading, while other characters are copied unchanged,
 * so 中国 becomes ZG.
 */
package com.zalmetec.sunny.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {
    public static String toPinyin(String str) {
        char[] chars = str.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        String pinyin = "";
        for (int i = 0; i < chars.length; i++) {
            // Code 128 itself and every ASCII character skip the lookup.
            if (chars[i] > 128) {
                try {
                    // A character with no reading (full-width sign, accented letter) is kept as it is.
                    String[] readings = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                    // Only the first reading counts, so a character with several readings uses the
                    // first one returned.
                    pinyin += readings == null
                            || readings.length == 0 ? chars[i] : readings[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyin += chars[i];
            }
        }
        return pinyin;
    }
}
