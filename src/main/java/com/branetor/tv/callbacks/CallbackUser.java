/*
 * Reply to the POST calls; NotificationUtils treats status "0" as success.
 */
package com.branetor.tv.callbacks;

import com.branetor.tv.models.User;

public class CallbackUser {

    public String status = "";
    public String message = "";
    public User data;
}
