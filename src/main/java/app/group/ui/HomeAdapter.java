/*
 * Backs a RecyclerView home feed in which position 0 is always a header and every later position
 * maps to items at position minus one. The header holds the category grid, banner, nearby and hot
 * group lists, and a native ad that is cached once loaded. refreshItems rebuilds items from posts
 * and, when ads exist, interleaves entries of nativeAds. getItemViewType picks one of four layouts
 * per position, and onCreateViewHolder inflates that layout into the shared HomeViewHolder.
 * onBindViewHolder repeats the same type check so it fills only the views that layout contains,
 * and clicks are handed to small listener classes that hold this adapter.
 */
package app.group.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelnozo.tools.sharegroup.R;
import com.pelnozo.tools.sharegroup.ui.group.GroupDetailActivity;

import app.model.Comment;
import app.model.DiscoverPost;
import app.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * The four view type values must stay distinct, because both creation and binding compare
     * against them in this order. The fallback 0 returned by getItemViewType equals headerType.
     */
    public int headerType = 0;
    public int horizontalType = 1;
    public int verticalType = 2;
    public int adType = 3;
    /**
     * posts is the source list, and items is the displayed list built from it. items is typed
     * Object because it also holds UnifiedNativeAd entries.
     */
    public List<DiscoverPost> posts = new ArrayList<>();
    public List<Object> items = new ArrayList<>();
    /**
     * This is the pool of ads that refreshItems cycles through when inserting ads between posts.
     */
    public List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    public List<UserInfo> categories = new ArrayList<>();
    public List<Comment> nearGroups = new ArrayList<>();
    public List<Comment> hotGroups = new ArrayList<>();
    /**
     * The header ad is null until HeaderNativeAdListener stores a loaded ad here.
     */
    public UnifiedNativeAd nativeAd;
    /**
     * This is the number of posts between inserted ads, and the constructor overwrites it.
     */
    public int homeLimit = 10;

    public HomeAdapter(Context context) {
        this.context = context;
        // A stored "home_limit" in the private "config" preferences replaces the default, and 10
        // is used when the key is absent.
        homeLimit = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("home_limit", 10);
    }

    // Position 0 is the header; item positions are shifted by one.
    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header even when items is empty.
        if(position == 0) {
            return headerType;
        }
        if(items.get(position - 1) instanceof UnifiedNativeAd) {
            return adType;
        }
        if(items.get(position - 1) instanceof DiscoverPost) {
            // Three or more images choose the vertical layout, which shows three of them. For
            // example, a post with 2 images gets the horizontal layout and shows only its first
            // image.
            if(((DiscoverPost) items.get(position-1)).images.size() >= 3) {
                return verticalType;
            }
            return horizontalType;
        }
        // Any other item type falls back to 0, the same value as headerType.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays null only for a view type outside the four, and getItemViewType returns no
        // other value.
        HomeViewHolder viewHolder = null;
        View view;
        // All four layouts share HomeViewHolder, so ids missing from a layout leave those holder
        // fields null.
        if(viewType == headerType) {
            view = LayoutInflater.from(context).inflate(R.layout.home_header_view, parent, false);
            viewHolder = new HomeViewHolder(view);
        }else if(viewType == horizontalType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_discover_horizontal, parent, false);
            viewHolder = new HomeViewHolder(view);
        }else if(viewType == verticalType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_discover_vertical, parent, false);
            viewHolder = new HomeViewHolder(view);
        }else if(viewType == adType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_discover_admob_native_ad, parent, false);
            viewHolder = new HomeViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the header, so 3 items give 4 rows and an empty list still gives 1.
        return items.size() + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HomeViewHolder viewHolder = (HomeViewHolder) holder;
        // Each branch uses only the views that exist in the layout created for that type.
        if(getItemViewType(position) == headerType) {
            // Every header bind rebuilds the 4-column category grid with a new CategoryAdapter
            // over categories.
            viewHolder.categoryList.setLayoutManager(new GridLayoutManager(context, 4));
            viewHolder.categoryList.setAdapter(new CategoryAdapter(context, categories));
            viewHolder.banner.setImageResource(R.mipmap.banner);
            viewHolder.banner.setOnClickListener(new BannerClickListener(this));
            // Each group section is made visible and filled only when its list has entries.
            if(nearGroups.size() > 0) {
                viewHolder.nearView.setVisibility(View.VISIBLE);
                bindGroupList(viewHolder.nearGroupContent, nearGroups);
                // more_btn is looked up inside nearView because the hot section has its own button
                // with the same id.
                viewHolder.nearView.findViewById(R.id.more_btn).setOnClickListener(new NearYouCategoryClickListener(this));
            }

            if(hotGroups.size() > 0) {
                viewHolder.hotView.setVisibility(View.VISIBLE);
                bindGroupList(viewHolder.hotGroupContent, hotGroups);
                viewHolder.hotView.findViewById(R.id.more_btn).setOnClickListener(new HotGroupClickListener(this));
            }

            TemplateView templateView = viewHolder.headerAd;
            // A cached ad is attached at once, with no new request.
            if(nativeAd != null) {
                templateView.setNativeAd(nativeAd);
            }else {
                // Build an ad loader for the header native ad and start loading it.
                HeaderNativeAdListener nativeAdListener = new HeaderNativeAdListener(this, templateView);
                HomeAdListener adListener = new HomeAdListener(this);
                new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                        .forUnifiedNativeAd(nativeAdListener)
                        .withAdListener(adListener)
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            }
        }else if(getItemViewType(position) == adType) {
            // Ad rows store the UnifiedNativeAd object itself in items, so it is cast and attached
            // directly.
            viewHolder.adView.setNativeAd((UnifiedNativeAd) items.get(position - 1));
        }else {
            final DiscoverPost post = (DiscoverPost) items.get(position-1);
            viewHolder.authorText.setText(post.authorName);
            viewHolder.contentText.setText(post.content);
            // Appending "" turns the count into a string before it is shown.
            viewHolder.viewsText.setText(post.viewCount + "");
            if(getItemViewType(position) == horizontalType) {
                if(post.images.size() > 0) {
                    viewHolder.topImage1.setImageURI(post.images.get(0).type != 2 ? post.images.get(0).url : post.images.get(0).thumbUrl);
                }
            }else {
                // Vertical rows read indices 0-2, which getItemViewType guarantees by requiring at
                // least three images. As elsewhere, type 2 selects thumbUrl.
                viewHolder.topImage1.setImageURI(post.images.get(0).type == 2 ? post.images.get(0).thumbUrl : post.images.get(0).url);
                viewHolder.topImage2.setImageURI(post.images.get(1).type == 2 ? post.images.get(1).thumbUrl : post.images.get(1).url);
                viewHolder.bottomImage.setImageURI(post.images.get(2).type != 2 ? post.images.get(2).url : post.images.get(2).thumbUrl);
            }
            // A new listener is created on each bind so the click opens this position's post,
            // because recycled holders are rebound with other posts.
            viewHolder.itemView.setOnClickListener(new HomeDiscoverDetailClickListener(this, post));

        }
    }

    /**
     * Fills the container with one inflated row per group, replacing the rows of an earlier bind.
     */
    public final void bindGroupList(LinearLayout container, List<Comment> groups) {
        container.removeAllViews();
        for (Comment group: groups) {
            View groupContainer = LayoutInflater.from(context)
                    .inflate(R.layout.item_home_group_vertical, container, false);
            SimpleDraweeView groupImage = groupContainer.findViewById(R.id.group_iv);
            TextView groupNameText = groupContainer.findViewById(R.id.group_name_tv);
            groupContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GroupDetailActivity.class);
                    // The whole group goes under "groupInfo".
                    intent.putExtra("groupInfo", group);
                    context.startActivity(intent);
                }
            });
            groupImage.setImageURI(group.imageUrl);
            groupNameText.setText(group.name);
            container.addView(groupContainer);
        }
    }

    /**
     * One holder type serves the header, both post layouts and the ad row; fields whose id is
     * absent from the inflated layout stay null.
     */
    public class HomeViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView categoryList;
        public SimpleDraweeView banner;
        public TextView viewsText;
        public TextView contentText;
        public TextView authorText;
        public SimpleDraweeView topImage1;
        public SimpleDraweeView topImage2;
        public SimpleDraweeView bottomImage;
        public View hotView;
        public View nearView;
        public LinearLayout nearGroupContent;
        public LinearLayout hotGroupContent;
        public TemplateView headerAd;
        public TemplateView adView;

        public HomeViewHolder(View itemView) {
            super(itemView);
            categoryList = itemView.findViewById(R.id.category_recyclerView);
            banner = itemView.findViewById(R.id.banner);
            viewsText = itemView.findViewById(R.id.views_tv);
            contentText = itemView.findViewById(R.id.content_tv);
            authorText = itemView.findViewById(R.id.author_tv);
            topImage1 = itemView.findViewById(R.id.iv1);
            topImage2 = itemView.findViewById(R.id.iv2);
            bottomImage = itemView.findViewById(R.id.iv3);
            hotView = itemView.findViewById(R.id.hot_view);
            nearView = itemView.findViewById(R.id.near_view);
            nearGroupContent = itemView.findViewById(R.id.near_group_content);
            hotGroupContent = itemView.findViewById(R.id.hot_group_content);
            headerAd = itemView.findViewById(R.id.home_header_native_View);
            adView = itemView.findViewById(R.id.admob_native_view);
        }
    }

    // Inserts a native ad before every homeLimit-th post when ads are available.
    public final void refreshItems() {
        // Ads are interleaved only when both lists are non-empty; otherwise items becomes a plain
        // copy of posts in the same order.
        if(nativeAds.size() > 0 && posts.size() > 0) {
            int postCount = posts.size();
            int adCount = nativeAds.size();
            items.clear();
            int adIndex = 0;
            for (int i = 0; i < postCount; i++) {
                // Ads go before posts at indices 10, 20 and so on when homeLimit is 10. For
                // example, 25 posts and 2 ads give 10 posts, ad 0, 10 posts, ad 1 and 5 posts, for
                // 27 items. homeLimit must be positive, because 0 makes the modulo throw
                // ArithmeticException.
                if(i > 0 && i % homeLimit == 0) {
                    // The modulo reuses ads in a cycle; with 45 posts and 3 ads, the four inserts
                    // use ads 0, 1, 2 and 0.
                    items.add(nativeAds.get(adIndex % adCount));
                    adIndex ++;
                }
                items.add(posts.get(i));
            }
        }else {
            int count = posts.size();
            items.clear();
            for (int i = 0; i < count; i++) {
                items.add(posts.get(i));
            }
        }
        // The whole list is refreshed, header included, since every position after it may have
        // shifted.
        notifyDataSetChanged();
    }
}
