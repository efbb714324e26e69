/*
 * Loads one page of comments for a group and hands the raw reply, with the page size, to
 * TrendViewModel.parseComments.
 */
package app.group.tasks;

import app.net.HttpUtils;

public class GroupCommentsTask implements Runnable {
    public final TrendViewModel owner;
    public final int page;
    public final int pageSize;
    public final int groupId;

    /**
     * Argument order is groupId, page, pageSize, which differs from the field order; callers
     * passing three ints must follow it.
     */
    public GroupCommentsTask(TrendViewModel owner,
                      int groupId,
                      int page,
                      int pageSize)
    {
        this.owner = owner;
        this.groupId = groupId;
        this.page = page;
        this.pageSize = pageSize;
    }

    public void run() {

        // All three query values are ints appended directly, so no encoding is applied.
        String apiUrl = "https://www.backend.example/api/v1/getCommentsByGroupId?groupId="
                + groupId
                + "&page=" + page
                + "&pagesize=" + pageSize;

        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);

        // The body goes to parseComments unparsed. A null result skips the callback.
        if (response != null) {
            TrendViewModel.parseComments(owner, new String(response), pageSize);
        }
    }
}
