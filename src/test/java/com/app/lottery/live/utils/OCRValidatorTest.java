/*
 * Checks OCRValidator.validate, which turns OCR text into lines of number groups. It reads
 * look-alike letters as digits, drops labels and play markers, drops lines with the wrong number
 * or width of groups, optionally enforces ascending order and joins spread digits for grouped
 * lotteries. With (2, 5, 1) every kept line has six two-digit groups, and the ascending test shows
 * the sixth group is exempt from ordering.
 */
package com.app.lottery.live.utils;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class OCRValidatorTest {

    /**
     * Each expected line is split on single spaces into its groups, matching validate's
     * list-of-lists result.
     */
    private static List<List<String>> lines(String... lines) {
        List<List<String>> list = new ArrayList<List<String>>();
        for (String line : lines) {
            list.add(Arrays.asList(line.split(" ")));
        }
        return list;
    }

    @Test
    public void readsLookAlikeLettersAsDigits() {
        OCRValidator validator = new OCRValidator(2, 5, 1);
        // For example "O5" becomes "05", "()6" becomes "06", "3A" becomes "34" and "4S" becomes
        // "45".
        assertEquals(lines("05 12 23 34 45 06", "00 11 58 04 40 55"),
                validator.validate("O5 I2 23 3A 4S ()6\nDU I1 S8 o4 a0 s5"));
    }

    @Test
    public void skipsLineLabelsAndPlayMarkers() {
        OCRValidator validator = new OCRValidator(2, 5, 1);
        assertEquals(lines("05 12 23 34 45 06", "01 02 03 04 05 06", "10 20 30 40 50 08",
                        "11 12 13 14 15 16"),
                validator.validate("A) 05 12 23 34 45 PB 06\nB 01 02 03 04 05 MP 06\n"
                        + "C)10 20 30 40 50 08 OP\nH. 11 12 13 14 15 16"));
    }

    @Test
    public void dropsLinesWithoutTheFullGroupCount() {
        OCRValidator validator = new OCRValidator(2, 5, 1);
        // Only the line with exactly six two-digit groups survives; the header, five groups, seven
        // groups, a three-digit group and blank lines are dropped.
        assertEquals(lines("05 12 23 34 45 06"),
                validator.validate("POWERBALL\n05 12 23 34 45\n05 12 23 34 45 06\n"
                        + "05 12 23 34 45 06 07\n05 12 233 34 45 06\n\n"));
    }

    @Test
    public void enforcesAscendingOrderOnlyWhenAsked() {
        String text = "05 12 23 34 45 06\n45 12 23 34 05 01\n05 12 23 34 45 50";
        OCRValidator validator = new OCRValidator(2, 5, 1);
        // Without an order every line is kept.
        assertEquals(3, validator.validate(text).size());
        // Once ascending order is set, the line starting 45, 12 is dropped, while the one ending
        // in 50 stays because the last group is not ordered.
        validator.groupOrder = OCRValidator.GroupOrder.GroupOrderAscending;
        // The special group may be lower or higher than the normal ones.
        assertEquals(lines("05 12 23 34 45 06", "05 12 23 34 45 50"), validator.validate(text));
    }

    @Test
    public void joinsTheDigitsOfGroupedLotteries() {
        // With (3, 1, 0) and grouping on, spaced digits join into one three-character group: "A 2
        // 3" becomes "423", "A." is dropped as a label and the four-digit "1 2 3 4" is dropped.
        OCRValidator validator = new OCRValidator(3, 1, 0);
        validator.areNumbersGrouped = true;
        assertEquals(lines("123", "450", "406", "423"),
                validator.validate("A. 1 2 3\nB) 45O\n4 O 6\nA 2 3\n1 2 3 4"));
    }
}
