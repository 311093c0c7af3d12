/*
 * Stand-in for the IM SDK's message model, with the fields notices and the image viewer read.
 * A join-application notice has a JSON body with "team_id" and comes from the applicant
 * (fId, fApp, fName). An image message has its rich-text elements as a JSON body.
 */
package com.drarezo.im.api.model;

public class IMMessage {
    public static final int NOTICE_PENDING = 0;
    public static final int NOTICE_ACCEPTED = 1;
    public static final int NOTICE_REJECTED = 2;

    private String mId;
    private String sId;
    private String fId;
    private String fApp;
    private String fName;
    private String body;
    private long timestamp;
    private int noticeState;

    public IMMessage(String mId, String sId, String fId, String fApp, String fName, String body, long timestamp) {
        this.mId = mId;
        this.sId = sId;
        this.fId = fId;
        this.fApp = fApp;
        this.fName = fName;
        this.body = body;
        this.timestamp = timestamp;
    }

    public String getMId() {
        return mId;
    }

    public String getSId() {
        return sId;
    }

    public String getFId() {
        return fId;
    }

    public String getfApp() {
        return fApp;
    }

    public String getFName() {
        return fName;
    }

    public String getBody() {
        return body;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /** NOTICE_PENDING, NOTICE_ACCEPTED or NOTICE_REJECTED. */
    public int getNoticeState() {
        return noticeState;
    }

    public void setNoticeState(int noticeState) {
        this.noticeState = noticeState;
    }

    /** One element of a rich-text message; the image viewer shows those of type "image". */
    public static class ElementRichText {
        public static final String TYPE_IMAGE = "image";

        private String type;
        private String url;

        public String getType() {
            return type;
        }

        /** Where the image is: a file path or a file:// URI (the viewer reads the file at its path). */
        public String getUrl() {
            return url;
        }
    }
}
