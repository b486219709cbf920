package com.mivario.android.model;

/**
 * Base of the plain records that Gson fills from a server's answer.
 */
public abstract class BaseModel {
}
