/*
 * Gson target for the data object of a CallbackUser reply.
 */
package com.branetor.tv.models;

public class User {

    public int total_count;
}
