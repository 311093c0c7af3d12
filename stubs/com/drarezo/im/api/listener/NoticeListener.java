/*
 * Stand-in for the IM SDK's notice listener: a notice changed state (a join application was
 * accepted or rejected).
 */
package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;

public interface NoticeListener extends IMListener {

    void changed(IMMessage notice);
}
