/*
 * Tests of matchString, the list screens' search. A query matches a run of characters in the text,
 * where a Hangul initial consonant stands for any syllable that starts with it. Order and letter
 * case matter. An empty query matches anything, even empty text. Null text matches nothing.
 */
package com.dalnorex.sunjincnsfa.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.dalnorex.sunjincnsfa.utils.ChosungSearchUtil.matchString;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The search rule of every list screen. */
@RunWith(RobolectricTestRunner.class)
public class ChosungSearchUtilTest {

    @Test
    public void initialsMatchTheSyllablesStartingWithThem() {
        assertTrue(matchString("홍길동", "ㅎㄱㄷ"));
        assertTrue(matchString("홍길동", "ㄱㄷ"));
        assertFalse(matchString("홍길동", "ㄷㄱ"));
        // 까 starts with the tense ㄲ, which ㄱ does not stand for.
        assertFalse(matchString("까치", "ㄱ"));
    }

    @Test
    public void syllablesInitialsAndOtherCharactersMix() {
        assertTrue(matchString("홍길동", "길동"));
        assertTrue(matchString("홍길동", "홍ㄱ"));
        assertTrue(matchString("서울사료팀", "ㅅ료"));
        assertTrue(matchString("010-2345-1002", "45-10"));
    }

    @Test
    public void emptyQueryMatchesEverything() {
        assertTrue(matchString("홍길동", ""));
        assertTrue(matchString("", ""));
    }

    @Test
    public void noMatch() {
        assertFalse(matchString("홍길동", "김"));
        // ㄱ can match 길, but then 길 must match the next syllable 동, so the query fails.
        assertFalse(matchString("홍길동", "ㄱ길"));
        assertFalse(matchString("홍길동", "홍길동님"));
        assertFalse(matchString("SALES", "sales"));
        assertFalse(matchString(null, "ㅎ"));
    }
}
