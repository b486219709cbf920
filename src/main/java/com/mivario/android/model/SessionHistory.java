/*
 * Data holder for one play session: player, prize product, video URL, creation time and status.
 * CreatedTs is a boxed Double, so it may be null.
 */
package com.mivario.android.model;

import java.util.Date;

public class SessionHistory {
    public static final String STATE_CLAWED = "clawed";

    public long Id;
    public User Player;
    public Product Goodie;
    public String VideoUrl;
    public Date CreatedAt;
    public Double CreatedTs;
    public String Status;
    public String StatusText;
}
