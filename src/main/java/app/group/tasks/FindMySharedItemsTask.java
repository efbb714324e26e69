/*
 * Loads one page of the items a contributor has shared and hands the raw reply to
 * TrendViewModel.parseGroups, the same parser the group lists use. run builds the query from page,
 * pagesize and the URL-encoded contributor and makes a single request.
 */
package app.group.tasks;

import app.net.HttpUtils;

public class FindMySharedItemsTask
        implements Runnable {

    public final TrendViewModel owner;

    public final int page;
    public final int pageSize;
    public final String contributor;

    public FindMySharedItemsTask(TrendViewModel owner,int page, int pageSize, String contributor)
    {
        this.owner = owner;
        this.page = page;
        this.pageSize = pageSize;
        this.contributor = contributor;
    }

    public void run() {

        // contributor is appended with no emptiness check, so the parameter is always present in
        // the query.
        String apiUrl = "https://www.backend.example/api/v1/findMySharedItems?page="
                + page
                + "&pagesize="
                + pageSize
                + "&contributor="
                + HttpUtils.urlEncode(contributor);

        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);

        if (response != null)
        {
            // Reported through parseGroups with isPopular fixed to false. A null result
            // means no callback.
            TrendViewModel.parseGroups(owner, new String(response), pageSize, false);
        }
    }
}
