package com.app.lottery.live.data;

/**
 * Values shared by every screen and request: the server address and the ticket play types.
 */
public interface LotteryLiveConstant {

	/**
	 * Base of every API address and request tag, e.g. BASE_URL + "login/". Set with the system
	 * property lottery.api.url.
	 */
	String BASE_URL = System.getProperty("lottery.api.url", "https://draws-api.example/api/");

	/* Play types shown by TicketTypeListActivity; entry 0 is shown by default. */
	String[] MEGA_MILLIONS_LIST = { "Mega Millions", "Megaplier" };

	String[] PICK_3_LIST = { "Straight", "Box", "Straight/Box", "Combo" };

	String[] POWER_BALL_LIST = { "Powerball", "Power Play" };
}
