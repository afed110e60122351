package alrino.org.earhospital.activity.Main.shortWork;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of single characters, used to sort names by their first letter.
 */
public class PinYinUtil {
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public PinYinUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Returns the first reading of a Chinese character in lowercase, e.g. '张' gives "zhang". A
     * character without a reading (a letter, a digit) is returned itself, lowercased.
     */
    public String getCharacterPinYin(char c) {
        String[] pinyin = null;
        try {
            pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            e.printStackTrace();
        }
        if (pinyin == null || pinyin.length == 0) {
            return String.valueOf(Character.toLowerCase(c));
        }
        return pinyin[0];
    }
}
