package com.mivario.android.model;

/**
 * One operation sent over the game socket, numbered by Seq within a game.
 */
public class GameOp {
    public String Action;
    public int Seq;

    public GameOp(String action, int seq) {
        Action = action;
        Seq = seq;
    }

    @Override
    public String toString() {
        return Action + "#" + Seq;
    }
}
