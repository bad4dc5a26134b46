/*
 * Turns OCR text into ticket lines: validate splits the text into lines and tokens and hands each
 * line to readLine, which drops an optional leading label, maps tokens through toDigits and checks
 * the group count, each group's length and, if set, ascending order. groupOrder and
 * areNumbersGrouped are read on every readLine call, so set them before validate. Rejected lines
 * are dropped with no trace; accepted ones come back in reading order as lists of digit strings.
 */
package com.app.lottery.live.utils;

import java.util.ArrayList;

/**
 * Picks the ticket lines out of OCR text. A line is kept when it holds exactly the lottery's
 * groups (normal ones, then special ones) of digitsInGroup digits each.
 */
public class OCRValidator {

    public enum GroupOrder {
        GroupOrderNone, GroupOrderAscending
    }

    /**
     * Ascending order is checked on the normal groups only; the special groups after them may be
     * in any order.
     */
    public GroupOrder groupOrder = GroupOrder.GroupOrderNone;
    /** One group in all (e.g. Pick3): every digit of a line belongs to that group. */
    public boolean areNumbersGrouped;

    private int digitsInGroup;
    private int normalNumbers;
    private int specialGroups;

    public OCRValidator(int digitsInGroup, int normalNumbers, int specialGroups) {
        this.digitsInGroup = digitsInGroup;
        this.normalNumbers = normalNumbers;
        this.specialGroups = specialGroups;
    }

    public ArrayList<ArrayList<String>> validate(String ocrText) {
        ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
        // An empty line gives one empty token, which readLine skips, so that line is kept only
        // when no groups are expected.
        for (String line : ocrText.split("\r?\n")) {
            String[] tokens = line.trim().split("\\s+");
            ArrayList<String> groups = readLine(tokens, true);
            // A lone letter at the start is taken as a label first; if the line then falls
            // short, it may be a misread digit after all (e.g. "A 2 3" for Pick3 "4 2 3").
            if (groups == null && tokens[0].length() == 1) {
                groups = readLine(tokens, false);
            }
            if (groups != null) {
                lines.add(groups);
            }
        }
        return lines;
    }

    private ArrayList<String> readLine(String[] tokens, boolean skipLabel) {
        ArrayList<String> groups = new ArrayList<String>();
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (i == 0 && skipLabel) {
                // Line labels: "A", "B)", "C." or glued to the first number like "A)05".
                if (token.matches("[A-Za-z][.)]?")) {
                    continue;
                }
                // The label and its mark are cut, e.g. "A)05" leaves "05"; a letter glued straight
                // to digits, like "A05", stays and toDigits reads it as "405".
                if (token.matches("[A-Za-z][.)].+")) {
                    token = token.substring(2);
                }
            }
            if (token.length() == 0) {
                continue;
            }
            String digits = toDigits(token);
            // A token holding a letter that is no look-alike is skipped; it is not a reason to
            // reject the line.
            if (digits == null) {
                continue;
            }
            if (areNumbersGrouped) {
                joined.append(digits);
            } else {
                groups.add(digits);
            }
        }
        if (areNumbersGrouped && joined.length() > 0) {
            groups.add(joined.toString());
        }
        // The count must match exactly: 5 normal and 1 special groups need 6 tokens, and a seventh
        // number rejects the line.
        if (groups.size() != normalNumbers + specialGroups) {
            return null;
        }
        for (String group : groups) {
            if (group.length() != digitsInGroup) {
                return null;
            }
        }
        if (groupOrder == GroupOrder.GroupOrderAscending) {
            for (int i = 1; i < normalNumbers; i++) {
                // Compared as numbers, so equal neighbours fail too; e.g. "12" then "05" rejects
                // the line.
                if (Integer.parseInt(groups.get(i)) <= Integer.parseInt(groups.get(i - 1))) {
                    return null;
                }
            }
        }
        return groups;
    }

    /**
     * Reads the whitelist's look-alike letters as digits: O o D U and brackets are 0 (a "()" or
     * "[]" pair is one 0), I is 1, S s are 5, B is 8, A a are 4. A token holding any other letter
     * (P, M, H: play markers such as "PB", "MB", "MP", "QP") is no number and gives null.
     */
    private static String toDigits(String token) {
        // Pairs are replaced first, or each bracket would add its own 0: "1()" gives "10" here
        // instead of "100".
        token = token.replace("()", "0").replace("[]", "0");
        StringBuilder digits = new StringBuilder();
        for (char c : token.toCharArray()) {
            if (c >= '0' && c <= '9') {
                digits.append(c);
            } else if ("OoDU()[]".indexOf(c) >= 0) {
                digits.append('0');
            } else if (c == 'I') {
                digits.append('1');
            } else if (c == 'S' || c == 's') {
                digits.append('5');
            } else if (c == 'B') {
                digits.append('8');
            } else if (c == 'A' || c == 'a') {
                digits.append('4');
            } else {
                return null;
            }
        }
        return digits.toString();
    }
}
