/*
 * Keeps one ticket line as a single string of dash-separated slots, with % standing for an empty
 * slot. The first normalCount slots hold normal numbers and the rest hold special ones. fillLine
 * writes a list into that string, and getTicketData, getNormalData and getSpecialData split it
 * back, turning % into empty strings. The validity and fullness checks read the same string. The
 * count setters do not rebuild it, so after a change it can hold the wrong number of slots for the
 * new counts.
 */
package com.app.lottery.live.object;

import java.util.ArrayList;

public class ItemTicketLine {
    private String ticketLineNumber = "";
    private int normalCount;
    private int specialCount;
    private int digit;

    public ItemTicketLine(int digit, int normalCount, int specialCount) {
        this.normalCount = normalCount;
        this.specialCount = specialCount;
        this.digit = digit;
        fillEmptyLine();
    }

    /**
     * Builds normalCount + specialCount placeholders joined by dashes; for example, 2 normal and 1
     * special gives %-%-%.
     */
    private void fillEmptyLine() {
        this.ticketLineNumber = "";
        for (int i = 0; i < normalCount + specialCount - 1; i++)
            this.ticketLineNumber += "%-";
        this.ticketLineNumber += "%";
    }

    /**
     * Each slot but the last takes data[i] when it is present and non-empty, else %. The last slot
     * is read only when the list has exactly the full count, so a shorter list leaves it %. For
     * example, with counts 2+1, ["5",""] gives 5-%-%.
     */
    public void fillLine(ArrayList<String> data) {
        this.ticketLineNumber = "";
        for (int i = 0; i < normalCount + specialCount - 1; i++) {
            {
                if (data.size() > i) {
                    if (!data.get(i).contentEquals(""))
                        this.ticketLineNumber += data.get(i) + "-";
                    else
                        this.ticketLineNumber += "%-";
                } else this.ticketLineNumber += "%-";
            }
        }
        if (data.size() == normalCount + specialCount) {
            if (!data.get(data.size() - 1).contentEquals(""))
                this.ticketLineNumber += data.get(data.size() - 1);
            else this.ticketLineNumber += "%";
        } else this.ticketLineNumber += "%";

    }

    public ArrayList<String> getTicketData() {
        // Splitting on dashes keeps every slot because empty slots are stored as % rather than as
        // empty text.
        String data[] = ticketLineNumber.split("-");
        ArrayList<String> listData = new ArrayList<String>();
        for (String s : data) {
            if (s.contentEquals("%"))
                listData.add("");
            else listData.add(s);
        }
        return listData;
    }

    /**
     * Returns null when the stored string does not split into exactly normalCount + specialCount
     * parts; otherwise it returns the slots after the normal ones.
     */
    public ArrayList<String> getSpecialData() {
        ArrayList<String> listData = getTicketData();
        if (listData.size() == normalCount + specialCount) {
            ArrayList<String> sData = new ArrayList<String>();
            for (int i = normalCount; i < normalCount + specialCount; i++) {
                sData.add(listData.get(i));
            }
            return sData;
        } else return null;
    }

    /**
     * Uses the same size check as getSpecialData and returns only the first normalCount slots.
     */
    public ArrayList<String> getNormalData() {
        ArrayList<String> listData = getTicketData();
        if (listData.size() == normalCount + specialCount) {
            ArrayList<String> nData = new ArrayList<String>();
            for (int i = 0; i < normalCount; i++) {
                nData.add(listData.get(i));
            }
            return nData;
        } else return null;
    }

    /**
     * Accepts a string only if it splits into the full slot count and uses only digits, '+', '%'
     * and '-'; it does not check how many digits a slot holds.
     */
    private boolean validateData(String ticketLineNumber) {
        String[] data = ticketLineNumber.split("-");
        if (data.length == normalCount + specialCount) {
            if (ticketLineNumber.matches("[0-9+%-]+"))
                return true;
            else return false;
        } else return false;
    }

    public boolean validateData() {
        return validateData(ticketLineNumber);
    }

    public boolean checkDataIsFull(String ticketLineNumber) {
        // Length of a line with every slot holding digit characters. For example, 6 slots of 2
        // digits gives 12 + 5 dashes = 17. The % placeholders are left out, so an empty slot never
        // counts as a digit.
        int ticketValidNumber = (normalCount + specialCount) * digit + normalCount + specialCount - 1;
        if (ticketLineNumber.replace("%", "").length() == ticketValidNumber) {
            return true;
        } else return false;
    }

    public boolean checkDataIsFull() {
        return checkDataIsFull(ticketLineNumber);
    }

    public String getTicketNumber() {
        return ticketLineNumber;
    }

    public void setTicketNumber(String ticketNumber) {
        // A string that fails validation is ignored, and the previous line is kept.
        if (validateData(ticketNumber)) this.ticketLineNumber = ticketNumber;
    }

    public int getNormalCount() {
        return normalCount;
    }

    public void setNormalCount(int normalCount) {
        this.normalCount = normalCount;
    }

    public int getSpecialCount() {
        return specialCount;
    }

    public void setSpecialCount(int specialCount) {
        this.specialCount = specialCount;
    }

    public int getDigit() {
        return digit;
    }

    public void setDigit(int digit) {
        this.digit = digit;
    }
}
