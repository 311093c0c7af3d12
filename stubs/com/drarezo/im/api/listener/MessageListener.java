/*
 * Stand-in for the IM SDK's message listener: new messages (a new join application notice among
 * them) arrived.
 */
package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

import java.util.List;

public interface MessageListener extends IMListener {

    void received(List<IMMessage> messages);
}
