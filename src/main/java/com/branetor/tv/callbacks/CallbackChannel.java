/*
 * Gson target for the channel reply; the defaults stand when keys are missing.
 */
package com.branetor.tv.callbacks;

import com.branetor.tv.models.Channel;

import java.util.ArrayList;
import java.util.List;

public class CallbackChannel {

    public String status = "";
    public List<Channel> posts = new ArrayList<>();
}
