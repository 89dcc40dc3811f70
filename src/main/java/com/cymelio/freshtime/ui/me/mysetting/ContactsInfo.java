/*
 * Holds a contact's name and number and builds a sort key from the name once, in the constructor,
 * by passing each character through pinyin4j. compareTo orders contacts by that key alone, while
 * equals and hashCode use only name and number. The key cannot go stale, because name has no
 * setter.
 */
package com.cymelio.freshtime.ui.me.mysetting;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.Serializable;

/**
 * A phone contact (name and number) in the call-alert picker. pinyin is the name spelt in upper
 * case pinyin, Chinese characters by their first reading; its first char is the index letter, "#"
 * for a name that does not start with a letter. Contacts sort by pinyin.
 */
public class ContactsInfo implements Serializable, Comparable<ContactsInfo> {
    private String name;
    private String number;
    /**
     * Set and read only through its accessors here; it plays no part in equals, hashCode or
     * ordering.
     */
    private int position;
    public String pinyin;

    public ContactsInfo(String name, String number) {
        this.name = name;
        this.number = number;
        // name must not be null, since toPinyin walks its characters.
        this.pinyin = toPinyin(name);
    }

    private static String toPinyin(String name) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        // When the helper gives no reading, the character itself is appended upper-cased, so a
        // Latin name like "bob" becomes "BOB".
        for (char c : name.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(Character.toUpperCase(c));
            }
        }
        String s = sb.toString();
        // An empty name, or a key starting with a digit, symbol or non-ASCII letter, gets "#" in
        // front, e.g. "123" becomes "#123" and "" becomes "#"; since '#' comes before 'A', these
        // contacts sort first.
        if (s.length() == 0 || s.charAt(0) < 'A' || s.charAt(0) > 'Z') {
            s = "#" + s;
        }
        return s;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int compareTo(ContactsInfo another) {
        // Two contacts whose names give the same key compare as 0 even when their numbers differ.
        return pinyin.compareTo(another.pinyin);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactsInfo)) {
            return false;
        }
        ContactsInfo other = (ContactsInfo) o;
        return name.equals(other.name) && number.equals(other.number);
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals uses, so equal contacts hash alike.
        return name.hashCode() * 31 + number.hashCode();
    }
}
