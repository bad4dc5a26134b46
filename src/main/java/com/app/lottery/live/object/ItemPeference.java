/*
 * Holds one saved pairing of a state and a lottery as public ids and display names; the
 * constructor takes both ids before both names.
 */
package com.app.lottery.live.object;

public class ItemPeference {
    public String state_name;
    public String state_id;
    public String lottery_id;
    public String lottery_name;

    public ItemPeference(String state_id, String lottery_id, String state_name, String lottery_name) {
        this.state_name = state_name;
        this.state_id = state_id;
        this.lottery_id = lottery_id;
        this.lottery_name = lottery_name;
    }
}
