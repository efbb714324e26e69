/*
 * Shows nearby groups with native ads mixed in between them. groups and nativeAds are inputs;
 * rebuildItems merges them into items, and the count, view types and binding all read only items.
 * After changing either input list the owner must call rebuildItems, which calls
 * notifyDataSetChanged itself. The ad spacing comes from the "group_limit" value in the "config"
 * preferences, defaulting to 15.
 */
package app.group.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.pelnozo.tools.sharegroup.R;

import app.model.Comment;

import java.util.ArrayList;
import java.util.List;

public class NearGroupAdapter extends RecyclerView.Adapter {

    public Context context;

    public int groupType = 1;
    public int adType = 2;

    // number of groups shown between two native ads
    public int adInterval = 15;

    public List<Comment> groups = new ArrayList<>();

    public List<UnifiedNativeAd> nativeAds =  new ArrayList<>();
    /**
     * Mixed list of Comment and UnifiedNativeAd entries in display order; only rebuildItems fills
     * it.
     */
    public List<Object> items =  new ArrayList<>();

    public final void rebuildItems() {
        // With no ads, or no groups, items is just a copy of groups, which is empty when groups is
        // empty.
        if(this.nativeAds.size() <= 0 || this.groups.size() <= 0) {
            int size = this.groups.size();
            this.items.clear();

            for(int i = 0; i < size; ++i) {
                this.items.add(groups.get(i));
            }

            this.notifyDataSetChanged();
        } else {
            int size = this.groups.size();
            int adCount =  this.nativeAds.size();
            int adIndex = 0;
            this.items.clear();

            for(int i = 0; i < size; ++i) {
                // An ad goes before every group whose index is a positive multiple of adInterval,
                // so an ad never comes first or last. With interval 15, 40 groups and 2 ads, the
                // result is groups 0–14, ad 0, groups 15–29, ad 1, groups 30–39, for 42 items.
                // With more slots than ads, adIndex % adCount cycles the ads again. adInterval
                // must be positive, since i % 0 throws ArithmeticException.
                if(i > 0 && i % this.adInterval == 0) {
                    this.items.add(this.nativeAds.get(adIndex % adCount));
                    ++adIndex;
                }

                this.items.add(this.groups.get(i));
            }

            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        NearGroupViewHolder holder = (NearGroupViewHolder)viewHolder;
        int type = this.getItemViewType(index);
        if (type == this.groupType) {
            // The cast holds because getItemViewType reports groupType for anything that is not a
            // UnifiedNativeAd.
            Comment group = (Comment) this.items.get(index);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(group.imageUrl))
                    .setResizeOptions(new ResizeOptions(90, 90))
                    .build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(holder.groupImage.getController())
                    .setImageRequest(request)
                    .build();
            holder.groupImage.setController(controller);
            holder.groupName.setText(group.name);
            holder.groupDate.setText(group.date);
            holder.category.setText(group.category);
            holder.sharesCount.setText("" + group.shares);
            holder.viewsCount.setText("" + group.views);
            // Tapping the row opens the detail screen for this group through
            // OpenGroupDetailListener.
            holder.itemView.setOnClickListener(new OpenGroupDetailListener(this, group));
        } else {
            // Ad rows come from the ad layout, where adView is found under R.id.admob_native_view.
            holder.adView.setNativeAd((UnifiedNativeAd) this.items.get(index));
        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View v = null;
        NearGroupViewHolder holder = null;
        // getItemViewType only returns groupType or adType; any other value would leave holder
        // null.
        if(viewType == groupType) {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_near_group, viewGroup, false);
            holder = new NearGroupViewHolder(v);
        }else if(viewType == adType) {
            v = LayoutInflater.from(this.context).inflate(R.layout.item_group_admob_native_ad, viewGroup, false);
            holder = new NearGroupViewHolder(v);
        }
        return holder;
    }

    public NearGroupAdapter(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        // adInterval is read once here, so a later change to the stored value needs a new adapter
        // to take effect.
        this.adInterval = prefs.getInt("group_limit", 15);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.items.get(position);
        // The view type is chosen by the entry's runtime class, so items must contain only ads and
        // groups.
        if (item instanceof UnifiedNativeAd) {
            return adType;
        } else {
            return groupType;
        }
    }

    /**
     * Shared holder for both layouts; in each layout the fields whose ids it lacks are null.
     */
    public class NearGroupViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView groupImage;
        public TextView groupName, groupDate, category, joinButton, viewsCount, sharesCount;
        public TemplateView adView;

        public NearGroupViewHolder(View v) {
            super(v);
            groupImage = v.findViewById(R.id.group_iv);
            groupName = v.findViewById(R.id.group_name_tv);
            groupDate = v.findViewById(R.id.group_date_tv);
            category = v.findViewById(R.id.category_tv);
            joinButton = v.findViewById(R.id.join_btn);
            viewsCount = v.findViewById(R.id.views_tv);
            sharesCount = v.findViewById(R.id.shares_tv);

            adView = v.findViewById(R.id.admob_native_view);
        }
    }

}
