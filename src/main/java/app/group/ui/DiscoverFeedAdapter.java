/*
 * A RecyclerView adapter for the discover feed. The caller fills posts and nativeAds and then
 * calls refreshItems. That call merges the two lists into items, which is the only list that
 * getItemCount, getItemViewType and onBindViewHolder read. Binding fills a post's texts and image
 * rows and makes fresh click listeners that capture the post. Those listeners pass clicks on to
 * the DiscoverItemListener given at construction.
 */
package app.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelnozo.tools.sharegroup.R;

import app.model.DiscoverPost;

import java.util.ArrayList;
import java.util.List;

/**
 * Feed adapter over items, which mixes DiscoverPost entries and native ads of type UnifiedNativeAd. Only
 * refreshItems rebuilds items from posts and nativeAds.
 */
public class DiscoverFeedAdapter extends RecyclerView.Adapter {
    /**
     * normalType and adType must differ, because onCreateViewHolder picks the layout by comparing
     * against adType.
     */
    public int normalType = 1;
    public int adType = 2;
    public Context context;
    /**
     * posts and nativeAds are inputs only. Changing them has no visible effect until refreshItems
     * runs.
     */
    public List<DiscoverPost> posts = new ArrayList<>();
    public List<Object> items = new ArrayList<>();
    public List<UnifiedNativeAd> nativeAds = new ArrayList<>();
    /**
     * The comment and report click listeners call this listener, so it must not be null once posts
     * are shown.
     */
    public DiscoverItemListener listener;
    public int trendLimit = 10;

    public DiscoverFeedAdapter(Context context, DiscoverItemListener listener) {
        this.context = context;
        this.listener = listener;
        // trend_limit sets the ad spacing and defaults to 10. It must be positive, because
        // refreshItems takes i % trendLimit and that throws on 0 once both lists are non-empty.
        trendLimit = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("trend_limit", 10);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DiscoverViewHolder holder;
        View view;

        // Both view types share one holder class. Fields whose ids are missing from the inflated
        // layout stay null, so each bind branch touches only its own fields.
        if(viewType == adType) {
            view = LayoutInflater.from(context).inflate(R.layout.item_discover_admob_native_ad, parent, false);
            holder = new DiscoverViewHolder(view);
        }else {
            view = LayoutInflater.from(context).inflate(R.layout.item_discover_layout, parent, false);
            holder = new DiscoverViewHolder(view);
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the runtime class of the entry. An entry that is not UnifiedNativeAd becomes
        // normalType and is cast to DiscoverPost when bound.
        if(items.get(position) instanceof UnifiedNativeAd) {
            return adType;
        }
        return normalType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, so this cast always succeeds.
        DiscoverViewHolder viewHolder = (DiscoverViewHolder) holder;

        if(getItemViewType(position) == adType) {
            // The ad layout's TemplateView fills itself from the UnifiedNativeAd. The post fields
            // of this holder are not touched.
            viewHolder.adView.setNativeAd((UnifiedNativeAd) items.get(position));
        }else {
            final DiscoverPost post = (DiscoverPost) items.get(position);
            viewHolder.authorImage.setImageURI(post.avatar);
            viewHolder.authorName.setText(post.authorName);
            viewHolder.createTime.setText(post.createTime);
            viewHolder.contentText.setText(post.content);
            // The counts are turned into strings, because TextView.setText(int) would treat a bare
            // int as a string resource id.
            viewHolder.likeCount.setText(post.likeCount + "");
            viewHolder.shareCount.setText(post.shareCount + "");
            viewHolder.messageCount.setText(post.commentCount + "");
            // Holders are recycled, so every bind must set visibility in both branches.
            if(post.groupId > 0) {
                viewHolder.addButton.setVisibility(View.VISIBLE);
                // GroupDetailClickListener is given the post, so the button opens that post's
                // group.
                viewHolder.addButton.setOnClickListener(new GroupDetailClickListener(this, post));
            }else {
                viewHolder.addButton.setVisibility(View.GONE);
            }

            // Up to 3 images fill only the top row. With 4 or more, the first 3 go on top and
            // images 4 to 6 go below. Example: 8 images show indices 0-2 on top and 3-5 below, and
            // 6-7 are not shown.
            if(post.images != null && post.images.size() > 0) {
                if(post.images.size() <= 3) {
                    viewHolder.topImages.setVisibility(View.VISIBLE);
                    viewHolder.bottomImages.setVisibility(View.GONE);
                    bindImageGrid(viewHolder.topImages, post.images);
                }else {
                    viewHolder.topImages.setVisibility(View.VISIBLE);
                    viewHolder.bottomImages.setVisibility(View.VISIBLE);
                    bindImageGrid(viewHolder.topImages, post.images.subList(0, 3));
                    int count = post.images.size();
                    // The cap of 6 keeps subList inside the two three-slot rows. subList(3, count)
                    // needs count >= 3, which this branch guarantees.
                    if(count > 6) {
                        count = 6;
                    }
                    bindImageGrid(viewHolder.bottomImages, post.images.subList(3, count));
                }
            }else {
                viewHolder.topImages.setVisibility(View.GONE);
                viewHolder.bottomImages.setVisibility(View.GONE);
            }
            // Listeners are recreated on every bind so they capture the post this recycled holder
            // now shows.
            viewHolder.shareButton.setOnClickListener(new ShareClickListener(this, post));
            viewHolder.likeButton.setOnClickListener(new LikeItemClickListener(this, post));
            viewHolder.messageButton.setOnClickListener(new FeedCommentClickListener(this, post));
            viewHolder.reportButton.setOnClickListener(new FeedReportClickListener(this, post));
            viewHolder.itemView.setOnClickListener(new DiscoverDetailClickListener(this, post));
        }
    }

    /**
     * Fills a row's children in order, and every child must be a SimpleDraweeView or the cast
     * fails. Unused children become INVISIBLE rather than GONE, so they still take up space in the
     * row.
     */
    public final void bindImageGrid(LinearLayout imagesLayout, List<DiscoverPost.PostImage> images) {
        // Example: 2 images in a row of 3 children make children 0 and 1 visible with their images
        // and leave child 2 INVISIBLE.
        for (int i = 0; i < imagesLayout.getChildCount(); i++) {
            SimpleDraweeView image = (SimpleDraweeView) imagesLayout.getChildAt(i);
            if(i < images.size()) {
                image.setVisibility(View.VISIBLE);
                // Images of type 2 load thumbUrl; every other type loads url.
                image.setImageURI(images.get(i).type == 2 ?
                        images.get(i).thumbUrl : images.get(i).url);
            }else {
                image.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The feed's click listeners pass the post they were bound with to these callbacks. The
     * comment and report listeners call onCommentClicked and onReportClicked.
     */
    public interface DiscoverItemListener {
        void onCommentClicked(DiscoverPost post);
        void onLikeClicked(DiscoverPost post);
        void onReportClicked(DiscoverPost post);
        void onShareClicked(DiscoverPost post);
    }

    // Inserts a native ad before every trendLimit-th post when ads are available.
    public final void refreshItems() {
        // Both lists must be non-empty to take the mixing path. Example: trendLimit 1 with 3 posts
        // and 1 ad gives post0, ad0, post1, ad0, post2. The same ad object appears twice. When
        // trendLimit is at least the number of posts, no ad is added.
        if(nativeAds.size() > 0 && posts.size() > 0) {
            int postCount = posts.size();
            int adCount = nativeAds.size();
            // items is cleared before it is refilled, so calling this twice gives the same list,
            // not a doubled one.
            items.clear();
            int adIndex = 0;
            for (int i = 0; i < postCount; i++) {
                // No ad goes before the first post, and ads are reused round-robin through adIndex %
                // adCount. Example: with trendLimit 10, 25 posts and 2 ads give post0-9, ad0,
                // post10-19, ad1, post20-24, which is 27 items.
                if(i > 0 && i % trendLimit == 0) {
                    items.add(nativeAds.get(adIndex % adCount));
                    adIndex ++;
                }
                items.add(posts.get(i));
            }
        }else {
            // Without ads or without posts, items mirrors posts in order.
            int count = posts.size();
            items.clear();
            for (int i = 0; i < count; i++) {
                items.add(posts.get(i));
            }
        }
        // Always a full refresh, because inserted ads shift every later position.
        notifyDataSetChanged();
    }

    /**
     * One holder type serves both layouts. After construction, the fields of the other layout are
     * null.
     */
    public static class DiscoverViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView authorImage;
        public TextView authorName;
        public TextView createTime;
        public View reportButton;
        public TextView contentText;
        public LinearLayout topImages;
        public LinearLayout bottomImages;
        public TextView likeCount;
        public TextView shareCount;
        public TextView messageCount;
        public View shareButton;
        public View likeButton;
        public View messageButton;
        public TextView addCount;
        public View addButton;
        public TemplateView adView;

        /**
         * Looks up ids from both layouts. Any id absent from the inflated layout leaves its field
         * null.
         */
        public DiscoverViewHolder(View itemView) {
            super(itemView);
            authorImage = itemView.findViewById(R.id.author_iv);
            authorName = itemView.findViewById(R.id.author_tv);
            createTime = itemView.findViewById(R.id.create_tv);
            reportButton = itemView.findViewById(R.id.report_btn);
            contentText = itemView.findViewById(R.id.content_tv);
            topImages = itemView.findViewById(R.id.top_image_ll);
            bottomImages = itemView.findViewById(R.id.bottom_image_ll);
            likeCount = itemView.findViewById(R.id.like_tv);
            shareCount = itemView.findViewById(R.id.share_tv);
            messageCount = itemView.findViewById(R.id.msg_tv);
            shareButton = itemView.findViewById(R.id.share_btn);
            likeButton = itemView.findViewById(R.id.like_btn);
            messageButton = itemView.findViewById(R.id.msg_btn);
            addCount = itemView.findViewById(R.id.add_tv);
            addButton = itemView.findViewById(R.id.add_btn);
            adView = itemView.findViewById(R.id.admob_native_view);
        }
    }

}
