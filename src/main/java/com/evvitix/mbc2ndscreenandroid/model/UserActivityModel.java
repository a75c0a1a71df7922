/*
 * Read-only holder of one page of user activity results: an error code, total count, page number,
 * an identifier and the StreamResult entries, exposed only through getters.
 */
package com.evvitix.mbc2ndscreenandroid.model;

import com.evvitix.mbc2ndscreenandroid.model.json.stream.StreamResult;

import java.util.List;

public class UserActivityModel {
    private Integer errorCode;
    private Integer totalCount;
    private Integer page;
    private String UID;
    private List<StreamResult> results;

    public Integer getErrorCode() {
        return errorCode;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public Integer getPage() {
        return page;
    }

    public String getUID() {
        return UID;
    }

    public List<StreamResult> getResults() {
        return results;
    }
}
