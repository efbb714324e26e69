/*
 * Loads one page of the group list, narrowed by optional category, popularity, sort, keyword and
 * place filters, and hands the raw reply to TrendViewModel.parseGroups. run starts the query with
 * page and pagesize, appends each filter only when it is set, then issues a single request.
 */
package app.group.tasks;

import android.text.TextUtils;

import java.util.Locale;

import app.net.HttpUtils;

public class FindGroupItemsTask implements Runnable {

    public final TrendViewModel owner;
    public final int page;
    public final int pageSize;
    public final int categoryId;
    public final boolean isPopular;
    public final int viewSort;
    public final int joinSort;
    public final int timeSort;
    public final String city;
    public final String keyword;

    public FindGroupItemsTask(TrendViewModel owner, int page, int pageSize, int categoryId, boolean isPopular,
                              int viewSort, int joinSort, int timeSort, String keyword, String city) {
        this.owner = owner;
        this.page = page;
        this.pageSize = pageSize;
        this.categoryId = categoryId;
        this.isPopular = isPopular;
        this.viewSort = viewSort;
        this.joinSort = joinSort;
        this.timeSort = timeSort;
        this.keyword = keyword;
        this.city = city;
    }

    public void run() {

        String apiUrl = "https://www.backend.example/api/v1/findGroupItems?page="
                + page
                + "&pagesize="
                + pageSize;

        // Any negative categoryId leaves the parameter out, while 0 and above are sent, so 0 is a
        // real filter value.
        if (categoryId >= 0) {
            apiUrl += "&categoryId=" + categoryId;
        }

        // Sent only when true, so the parameter's value is always the text true.
        if (isPopular) {
            apiUrl += "&isPopular=" + isPopular;
        }

        // Only -1 leaves a sort out; any other value, including other negatives, is sent as is.
        if (viewSort != -1) {
            apiUrl += "&viewsort=" + viewSort;
        }

        if (joinSort != -1) {
            apiUrl += "&jionsort=" + joinSort;
        }

        if (timeSort != -1) {
            apiUrl += "&timesort=" + timeSort;
        }

        if (!TextUtils.isEmpty(keyword)) {
            apiUrl += "&keyword=" + HttpUtils.urlEncode(keyword);
        }

        // Exactly one of city or country is always sent: a null or empty city falls back to the
        // default locale's country code, so a US locale adds &country=US.
        if (!TextUtils.isEmpty(city)) {
            apiUrl += "&city=" + HttpUtils.urlEncode(city);
        } else {
            apiUrl += "&country=" + Locale.getDefault().getCountry();
        }


        byte[] response = HttpUtils.request(apiUrl, false, 6000, null);

        if (response != null) {
            TrendViewModel.parseGroups(owner, new String(response), pageSize, isPopular);
        }
    }
}
