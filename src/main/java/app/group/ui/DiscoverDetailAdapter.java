/*
 * Shows one discover post and its comments in a RecyclerView. Position 0 is a header holding the
 * post text, its images or videos, an optional join button, an empty-comments view and a native ad
 * slot. Each later position n shows comments.get(n - 1), so getItemCount, getItemViewType and
 * onBindViewHolder all treat position 0 alone as the header. Binding the header while nativeAd is
 * null starts an ad load, handing this adapter and the header's TemplateView to the listeners. One
 * holder class serves both layouts.
 */
package app.group.ui;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelnozo.tools.sharegroup.R;

import app.model.DiscoverPost;
import app.model.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class DiscoverDetailAdapter extends RecyclerView.Adapter {

    public Context context;
    public DiscoverPost post;
    /**
     * View type ids; onCreateViewHolder compares against them to choose the header or comment
     * layout.
     */
    public int headerType = 0;
    public int itemType = 1;
    /**
     * While this is null, every header bind starts a new ad load.
     */
    public UnifiedNativeAd nativeAd;

    /**
     * Comment rows: list entry k is drawn at position k + 1. The owner must notify the adapter
     * after changing it for rows to update.
     */
    public List<ShareInfo> comments = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        int type= index==0? headerType : itemType;
        if(type==headerType){
            final DiscoverViewHolder holder = (DiscoverViewHolder) viewHolder;
            holder.avatar.setImageURI(post.avatar);
            holder.authorName.setText(post.authorName);
            holder.createTime.setText(post.createTime);
            holder.content.setText(post.content);
            // The count comes from post.commentCount, not comments.size(), so it can differ from
            // the rows actually shown.
            holder.commentText.setText("Comments " + post.commentCount);
            // The join button is shown only when the post points to a group.
            if(post.groupId > 0){
                holder.itemView.findViewById(R.id.join_btn).setVisibility(View.VISIBLE);
                holder.itemView.findViewById(R.id.join_btn).setOnClickListener(new DiscoverDetailJoinClickListener(this));
            }else {
                holder.itemView.findViewById(R.id.join_btn).setVisibility(View.GONE);
            }

            // The empty view only changes when the header is rebound, so a change to comments
            // needs the header rebound as well.
            if(comments.size()==0){
                holder.emptyView.setVisibility(View.VISIBLE);
            }else{
                holder.emptyView.setVisibility(View.GONE);
            }

            // load the native ad once; afterwards reuse the cached one
            if(nativeAd == null) {
                AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
                // The ad callback receives this adapter and this header's own ad view, so a loaded
                // ad is tied to the header that asked for it.
                builder.forUnifiedNativeAd(new DiscoverNativeAdListener(this, holder.adView));
                AdLoader adLoader = builder.withAdListener(new DiscoverAdListener(this)).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }else{
                holder.adView.setNativeAd(nativeAd);
            }



            // Clearing the container first keeps a rebound header from stacking a second copy of
            // the images; with no images this branch is skipped entirely.
            if(post.images!=null && post.images.size() > 0){
                holder.imagesContainer.removeAllViews();
                View imageView;
                List<DiscoverPost.PostImage> images = post.images;
                for(int i=0; i<images.size(); i++){
                    // type 2 is a video: show its thumbnail with a play icon on top
                    if(images.get(i).type == 2){
                        SimpleDraweeView image = new SimpleDraweeView(context);
                        // The height wraps, so the 1.5 aspect ratio fixes it from the full width,
                        // e.g. 1080 px wide gives 720 px tall.
                        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        image.setScaleType(ImageView.ScaleType.CENTER);
                        image.setAspectRatio(1.5f);

                        // The frame stacks the centered play icon over the thumbnail and is added
                        // to the container in place of the bare image.
                        FrameLayout frame = new FrameLayout(context);
                        frame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        image.setImageURI(images.get(i).thumbUrl);
                        frame.addView(image);

                        ImageView playImage = new ImageView(context);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        playImage.setLayoutParams(params);
                        playImage.setImageResource(R.mipmap.ic_player);
                        frame.addView(playImage);
                        imageView = frame;
                    }else{
                        // Any type other than 2 is shown as a still picture from url, sized like
                        // the video thumbnail.
                        SimpleDraweeView image = new SimpleDraweeView(context);
                        image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        image.setScaleType(ImageView.ScaleType.CENTER);
                        image.setAspectRatio(1.5f);
                        imageView = image;
                        image.setImageURI(images.get(i).url);
                    }
                    holder.imagesContainer.addView(imageView);
                    // i is the image's index in post.images, so the preview listener receives
                    // the position of the tapped entry.
                    imageView.setOnClickListener(new ImagePreviewClickListener(this, i));
                }
            }

        }else{
            // Comment rows also use DiscoverViewHolder, built from the comment layout.
            DiscoverViewHolder holder = (DiscoverViewHolder) viewHolder;
            // Position 1 maps to comments.get(0); for example, position 3 shows comments.get(2).
            ShareInfo comment = comments.get(index-1);
            // Uri.parse needs a non-null avatar.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(comment.avatar))
                    .setResizeOptions(new ResizeOptions(90, 90))
                    .build();
            // The avatar is decoded resized toward 90×90 px, and setOldController passes the
            // view's current controller so Fresco can reuse it when the row is recycled.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.footerAvatar.getController())
                    .setImageRequest(request)
                    .build();
            holder.footerAvatar.setController(controller);
            holder.footerAuthor.setText(comment.authorName);
            holder.commentText.setText(comment.content);
            holder.dateText.setText(comment.createTime);
        }

    }

    /**
     * The header layout is used for headerType and the comment layout for every other type.
     * attachToRoot is false because the RecyclerView attaches the view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        DiscoverViewHolder holder;
        if(viewType == headerType) {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_discover_detaill_header, viewGroup, false);
            holder = new DiscoverViewHolder(v);
        }else {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_comment, viewGroup, false);
            holder = new DiscoverViewHolder(v);
        }
        return holder;
    }

    /**
     * comments starts empty, so a new adapter shows only the header (count 1) until comments are
     * added.
     */
    public DiscoverDetailAdapter(Context context, DiscoverPost post) {
        this.context = context;
        this.post = post;
    }

    @Override
    public int getItemCount() {
        // Plus one for the header; with no comments the count is 1.
        return comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerType : itemType;
    }

    /**
     * Looks up every id in whichever layout was inflated; any id absent from that layout leaves
     * its field null. avatar and footerAvatar both resolve R.id.author_iv, and authorName and
     * footerAuthor both resolve R.id.author_tv, so each pair is the same view.
     */
    public class DiscoverViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView avatar;
        public TextView authorName, createTime, content, commentText;

        public LinearLayout imagesContainer;

        public View emptyView;

        public SimpleDraweeView footerAvatar;
        public TextView footerAuthor, dateText;

        public TemplateView adView;

        public DiscoverViewHolder(View v) {
            super(v);
            avatar = v.findViewById(R.id.author_iv);
            authorName = v.findViewById(R.id.author_tv);
            createTime = v.findViewById(R.id.create_tv);
            content = v.findViewById(R.id.content_tv);
            commentText = v.findViewById(R.id.comment_tv);
            imagesContainer = v.findViewById(R.id.images_content_ll);

            emptyView = v.findViewById(R.id.empty_view);

            footerAuthor = v.findViewById(R.id.author_tv);
            footerAvatar = v.findViewById(R.id.author_iv);
            dateText = v.findViewById(R.id.date_tv);

            adView = v.findViewById(R.id.admob_native_View);

        }
    }

}
