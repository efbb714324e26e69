/*
 * Loads one page of comments on a trend and passes the raw reply, with the page size, to
 * TrendViewModel.parseComments.
 */
package app.group.tasks;

import app.net.HttpUtils;

public class TrendCommentsTask implements Runnable {
    public final TrendViewModel owner;
    public final int page;
    public final int pageSize;
    public final int trendId;

    /**
     * Arguments come as trendId, page, pageSize, not in field order; swapping the ints would
     * silently request the wrong page or trend.
     */
    public TrendCommentsTask(TrendViewModel owner,
                      int trendId,
                      int page,
                      int pageSize)
    {
        this.owner = owner;
        this.trendId = trendId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public void run()
    {
        String apiUrl = "https://www.backend.example/api/v1/getCommentsByTrendId?trendId="
                + trendId
                + "&page=" + page
                + "&pagesize=" + pageSize;

        // trendId, page and pageSize are plain ints appended without encoding.
        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);

        if (response != null)
        {
            // The body goes to parseComments unparsed. A null result skips the callback.
            TrendViewModel.parseComments(owner, new String(response), pageSize);
        }
    }
}
