/*
 * Shows a group's details followed by its comments in a RecyclerView. Position 0 is a header with
 * the group image, name, date, share and view counts, location, category, description, comment
 * count and a native ad. Each later position n shows comments.get(n - 1). On a header bind with
 * nativeAd null, an AdLoader is built with NativeAdLoadedListener, which stores the loaded ad back
 * into nativeAd and shows it. Later header binds then show the stored ad directly. One holder
 * class is used for both layouts.
 */
package app.group.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import app.model.Comment;
import app.model.ShareInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Supplies all header fields; its imageUrl must be non-null for Uri.parse.
     */
    public Comment group;
    /**
     * Shown in the header's comment count text. It is set by the owner and is independent of
     * comments.size().
     */
    public int commentCount;
    public int headerType = 0;
    public int itemType = 1;
    /**
     * Set by NativeAdLoadedListener when an ad arrives; while it is still null, every header bind
     * starts another load.
     */
    public UnifiedNativeAd nativeAd;

    public List<ShareInfo> comments = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        int type= index==0? headerType : itemType;
        // Casting before the branch works because both layouts are wrapped in
        // GroupDetailViewHolder.
        GroupDetailViewHolder holder = (GroupDetailViewHolder)viewHolder;
        if(type==headerType){
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(group.imageUrl))
                    .setResizeOptions(new ResizeOptions(90, 90))
                    .build();
            // The image is decoded resized toward 90×90 px, and the old controller is passed so
            // Fresco can reuse it on a recycled view.
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.groupImage.getController())
                    .setImageRequest(request)
                    .build();
            holder.groupImage.setController(controller);
            holder.groupName.setText(group.name);
            holder.groupDate.setText(group.date);
            // Concatenating with "" turns the int into text; TextView.setText(int) would treat the
            // number as a string resource id.
            holder.sharesCount.setText("" + group.shares);
            holder.viewsCount.setText("" + group.views);
            // the server may send the literal text "null" for a missing location
            if(!TextUtils.isEmpty(group.location) && !group.location.equals("null")){
                // When the check fails setText is skipped, so the view keeps its layout text or
                // whatever a previous bind left there.
                holder.location.setText(group.location);
            }
            holder.category.setText(group.category);
            holder.description.setText(group.description);
            // Uses the commentCount field rather than comments.size(), so the shown number and the
            // number of rows can differ.
            holder.commentsCount.setText("Comments " + commentCount);
            if(comments.size()==0){
                holder.emptyView.setVisibility(View.VISIBLE);
            }else{
                holder.emptyView.setVisibility(View.GONE);
            }

            // load the native ad once; afterwards reuse the cached one
            if(nativeAd == null) {
                AdLoader.Builder builder = new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000");
                // The listener gets this adapter and this header's ad view, so it can both cache
                // the ad and display it in the right place.
                builder.forUnifiedNativeAd(new NativeAdLoadedListener(this, holder.adView));
                AdLoader adLoader = builder.withAdListener(new DetailAdListener(this)).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }else{
                holder.adView.setNativeAd(nativeAd);
            }

        }else{
            // Comment rows start at position 1.
            ShareInfo comment = comments.get(index-1);
            // Comment avatars get the same 90×90 resize and controller reuse as the header image.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(comment.avatar))
                    .setResizeOptions(new ResizeOptions(90, 90))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.authorAvatar.getController())
                    .setImageRequest(request)
                    .build();
            holder.authorAvatar.setController(controller);
            holder.authorName.setText(comment.authorName);
            holder.commentText.setText(comment.content);
            holder.dateText.setText(comment.createTime);
        }

    }

    /**
     * headerType inflates the detail header layout and every other type inflates the comment
     * layout; attachToRoot is false because the RecyclerView adds the view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        GroupDetailViewHolder holder;
        if(viewType == headerType) {
            v = LayoutInflater.from(this.context).inflate(R.layout.detail_header, viewGroup, false);
            holder = new GroupDetailViewHolder(v);
        }else {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_comment, viewGroup, false);
            holder = new GroupDetailViewHolder(v);
        }
        return holder;
    }

    public GroupDetailAdapter(Context context, Comment group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public int getItemCount() {
        // Plus one for the header row; with no comments the count is 1.
        return comments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? headerType : itemType;
    }

    /**
     * Both layouts resolve every id here; ids missing from the inflated layout leave their fields
     * null. The header uses commentsCount and the comment rows use commentText.
     */
    public class GroupDetailViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView groupImage;
        public TextView groupName, groupDate, category, description, location, viewsCount, sharesCount;

        public SimpleDraweeView authorAvatar;
        public TextView authorName, commentText, dateText, commentsCount;

        public TemplateView adView;
        public View emptyView;

        public GroupDetailViewHolder(View v) {
            super(v);
            groupImage = v.findViewById(R.id.group_iv);
            groupName = v.findViewById(R.id.group_name_tv);
            groupDate = v.findViewById(R.id.group_date_tv);
            location = v.findViewById(R.id.location_tv);
            category = v.findViewById(R.id.category_tv);
            description = v.findViewById(R.id.desc_tv);
            viewsCount = v.findViewById(R.id.views_tv);
            sharesCount = v.findViewById(R.id.shares_tv);

            authorName = v.findViewById(R.id.author_tv);
            authorAvatar = v.findViewById(R.id.author_iv);
            commentText = v.findViewById(R.id.comment_tv);
            dateText = v.findViewById(R.id.date_tv);
            commentsCount = v.findViewById(R.id.comments_num_tv);

            emptyView = v.findViewById(R.id.empty_view);

            adView = v.findViewById(R.id.admob_native_View);

        }
    }

}
