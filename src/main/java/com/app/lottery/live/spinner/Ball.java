package com.app.lottery.live.spinner;

/**
 * A drawn number: a normal ball, or a special one (type 5) shown in its own colour.
 */
public class Ball {

    static final int TYPE_NORMAL = 0;
    public static final int TYPE_SPECIAL = 5;

    final int type;
    final String number;

    public Ball(String number) {
        this(TYPE_NORMAL, number);
    }

    public Ball(int type, String number) {
        this.type = type;
        this.number = number;
    }
}
