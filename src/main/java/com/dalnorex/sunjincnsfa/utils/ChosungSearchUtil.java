package com.dalnorex.sunjincnsfa.utils;

/**
 * ChosungSearchUtil.java
 * <p/>
 * 초성 검색 유틸. 검색어의 한글 초성(ㄱ~ㅎ)은 그 초성으로 시작하는 음절과 일치하고,
 * 그 밖의 글자는 같은 글자와만 일치한다. 예) "ㅎㄱㄷ", "길동" 모두 "홍길동"을 찾는다.
 */
public class ChosungSearchUtil {

    private static final char HANGUL_BEGIN = '\uAC00'; // 가
    private static final char HANGUL_END = '\uD7A3';   // 힣
    /**
     * Number of syllables sharing one initial consonant (21 vowels x 28 finals).
     */
    private static final int SYLLABLES_PER_CHOSUNG = 21 * 28;

    /**
     * The 19 initial consonants as compatibility jamo, in syllable-block order.
     */
    private static final char[] CHOSUNG = {
            '\u3131', '\u3132', '\u3134', '\u3137', '\u3138', '\u3139', '\u3141',
            '\u3142', '\u3143', '\u3145', '\u3146', '\u3147', '\u3148', '\u3149',
            '\u314A', '\u314B', '\u314C', '\u314D', '\u314E'
    };

    /**
     * Returns true when search occurs in value, initial consonants in search matching any
     * syllable that starts with them. An empty search matches everything, a null value nothing.
     * Case is compared as given.
     */
    public static boolean matchString(String value, String search) {
        if (value == null) {
            return false;
        }
        int searchLength = search.length();
        int last = value.length() - searchLength;
        for (int start = 0; start <= last; start++) {
            int i = 0;
            while (i < searchLength && matchChar(value.charAt(start + i), search.charAt(i))) {
                i++;
            }
            if (i == searchLength) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchChar(char value, char search) {
        if (value == search) {
            return true;
        }
        if (value >= HANGUL_BEGIN && value <= HANGUL_END) {
            return isChosung(search) && CHOSUNG[(value - HANGUL_BEGIN) / SYLLABLES_PER_CHOSUNG] == search;
        }
        return false;
    }

    private static boolean isChosung(char c) {
        for (char chosung : CHOSUNG) {
            if (chosung == c) {
                return true;
            }
        }
        return false;
    }
}
