/*
 * Data holder for a user account: id, name, gender, avatar, live account and admin flag.
 */
package com.mivario.android.model;

public class User {
    public static final String GENDER_FEMALE = "female";
    public static final String GENDER_MALE = "male";

    public long Id;
    public String Username;
    public String Gender;
    public String AvatarUrl;
    public String LiveAccount;
    public boolean AdminUser;
}
