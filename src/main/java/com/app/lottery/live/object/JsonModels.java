/*
 * Holds response data as public fields, with no logic beyond LotteryPreferences.toString. Wrapper
 * classes such as StateData, LotteryData, WalletData and StoresData each carry one list, and their
 * item classes sit beside them as static nested types.
 */
package com.app.lottery.live.object;

import java.util.ArrayList;

public class JsonModels {

    public static class UserData {
        public String auth_token;
        public String first_name;
        public String last_name;
        public String id;
        public boolean notifications_enabled;
        public boolean gps_enabled;
        /**
         * Starts as an empty list rather than null; every other list field in these classes starts
         * as null.
         */
        public ArrayList<LotteryPreferences> lottery_preferences = new ArrayList<>();
    }

    public static class Userobject {
        public UserData user;
    }

    public static class LotteryPreferences {
        public String state_id;
        public String lottery_id;

        @Override
        public String toString() {
            // Renders as {state_id: X, lottery_id: Y}, and a null field prints as the word null.
            return "{state_id: " + state_id + ", lottery_id: " + lottery_id + "}";
        }
    }

    public static class StateData {
        public ArrayList<StateDataObject> states;
    }

    /**
     * enabled is kept as a String, not a boolean, and each state carries its own list of
     * lotteries.
     */
    public static class StateDataObject {
        public String code;
        public String id;
        public String name;
        public String enabled;
        public ArrayList<LotteryDataObject> lotteries;
    }

    public static class LotteryData {
        public ArrayList<LotteryDataObject> lotteries;
    }

    /**
     * The group sizes are ints, while the draw days, draw date and type stay as plain strings.
     */
    public static class LotteryDataObject {
        public int digits_in_group;
        public int normal_numbers;
        public String draw_days;
        public String lottery_type;
        public String id, name;
        public String next_draw_date;
        public int special_groups;
    }

    public static class RandomNumberData {
        public ArrayList<TicketNumberObject> random_numbers;
    }

    public static class WalletData {
        public ArrayList<WalletDataObject> wallets;
    }

    public static class WalletDataObject {
        public String wallet_id, jackpot;
        public String draw_date, lottery_name, ticket_name;
    }

    /**
     * Uses NormalGroupObject for both its normal and its special groups.
     */
    public static class TicketNumberObject {
        public String winning_amount;
        public ArrayList<NormalGroupObject> normal_groups;
        public ArrayList<NormalGroupObject> special_groups;
    }

    /**
     * Pairs a group value with a match value, both as strings.
     */
    public static class NormalGroupObject {
        public String group;
        public String match;
    }

    public static class WalletDetails {
        public WalletDetailsObject wallet_details;
    }

    /**
     * Combines the winning number with the list of ticket numbers for one wallet entry.
     */
    public static class WalletDetailsObject {
        public String draw_date, jackpot, state;
        public String ticket_name, lottery_name;
        public TicketNumberObject winning_number;
        public ArrayList<TicketNumberObject> ticket_numbers;
        public String draw_time;
    }

    public static class WinningData {
        public String last_draw_date, jackpot;
        public WinningResult result;
    }

    /**
     * Holds the winning number alongside the ticket numbers that match it.
     */
    public static class WinningResult {
        public TicketNumberObject winning_number;
        public ArrayList<TicketNumberObject> matching_numbers;
    }

    public static class StoresData {
        public ArrayList<StoresDataObject> stores;
    }

    public static class StoresDataObject {
        public String latitude, longitude;
        public String address, phone, retailer, state_id;
    }

    public static class StatusObject {
        public Status status;
    }

    /**
     * Pairs a numeric code with its message, nested one level under StatusObject.
     */
    public static class Status {
        public String message;
        public int code;
    }

}
