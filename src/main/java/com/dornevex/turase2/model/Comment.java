/*
 * Holds one comment's ids, message text and its creation and update timestamps.
 */
package com.dornevex.turase2.model;

import java.util.Date;

public class Comment {
    private int id;
    private String objectId;
    private String opObjectId;
    private String message;
    private Date createdAt;
    private Date updatedAt;
}
