/*
 * Loads one page of trends with a blocking GET and passes the raw body to
 * TrendViewModel.parseTrends together with the page size. The URL is built from page, pageSize and
 * either the city or the device country. run must be called off the main thread.
 */
package app.group.tasks;

import android.text.TextUtils;

import java.util.Locale;

import app.net.HttpUtils;

public class FindTrendsTask implements Runnable {

    public final TrendViewModel owner;
    public final int page;
    public final int pageSize;
    public final String city;

    public FindTrendsTask(TrendViewModel owner,
                   int page, int pageSize, String city)
    {
        this.owner = owner;
        this.page = page;
        this.pageSize = pageSize;
        this.city = city;
    }

    public void run() {

        // Example: page 2, pageSize 20 and city "New York" give
        // findTrend?page=2&pagesize=20&city=New+York.
        String apiUrl = "https://www.backend.example/api/v1/findTrend?page="
                + page
                + "&pagesize="
                + pageSize ;

        // A non-empty city takes precedence. Otherwise the default locale's country code is sent;
        // the two are never sent together.
        if (!TextUtils.isEmpty(city)) {
            apiUrl += "&city=" + HttpUtils.urlEncode(city);
        } else {
            apiUrl += "&country=" + Locale.getDefault().getCountry();
        }

        // A GET with no form body and 6000 ms timeouts.
        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);

        // The body is handed over unparsed with pageSize. A null result means no callback.
        if (response != null) {
            TrendViewModel.parseTrends(owner, new String(response), pageSize);
        }
    }
}
