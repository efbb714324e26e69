package app.group.tasks;

import android.text.TextUtils;

import app.net.HttpUtils;

public class FindMyTrendsTask
        implements Runnable {

    public final TrendViewModel owner;
    public final int page;
    public final int pageSize;
    public final String contributor;

    public FindMyTrendsTask(TrendViewModel owner,
                     int page, int pageSize, String contributor)
    {
        this.owner = owner;
        this.page = page;
        this.pageSize = pageSize;
        this.contributor = contributor;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/findMyTrends?page="
                + page
                + "&pagesize="
                + pageSize;

        // A null or empty contributor sends no contributor parameter at all.
        if (!TextUtils.isEmpty(contributor)) {
            apiUrl += "&contributor=" + HttpUtils.urlEncode(contributor);
        }

        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);

        // The raw body goes to parseTrends unparsed. A null result skips the callback, so the
        // owner gets no signal for that request.
        if (response != null) {
            TrendViewModel.parseTrends(owner, new String(response), pageSize);
        }
    }
}
