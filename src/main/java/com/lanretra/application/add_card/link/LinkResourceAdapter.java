/*
 * Adapts a grid of link resources. Each cell shows a Picasso-loaded thumbnail, plus a play icon
 * for videos or a sized text overlay for images. Tapping a thumbnail toggles that cell's selection
 * in the base adapter, and selected entries are stored as the Resource objects themselves.
 */
package com.lanretra.application.add_card.link;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.lanretra.android.R;
import com.lanretra.application.add_card.common.AbsGridResourceAdapter;
import com.lanretra.application.data.Resource;
import com.lanretra.custom_view.AddCardResourceView;
import com.lanretra.framework.LanretraViewTager;
import com.lanretra.framework.picasso.LanretraPicasso;

import java.util.List;

import org.cerberus.evnetlistener.ListItemOnClickFactory;

public class LinkResourceAdapter extends AbsGridResourceAdapter<Resource> implements View.OnClickListener {
    public LinkResourceAdapter(Context context, int columnCount, List<Resource> resources) {
        super(context, columnCount, resources);
    }

    @Override
    protected Resource findSelectedResourceFromItem(Resource resource) {
        if (mSelectedResources.contains(resource)) {
            return resource;
        }
        return null;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.add_card_add_link_resource_item;
    }

    @Override
    protected Resource getResourceToAdd(Resource resource) {
        return resource;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_card_link_resource_thumbnail:
                // The parent of the thumbnail is the cell view, which is what the base class
                // toggles.
                toggleSelection((View) v.getParent());
                break;
        }
    }

    @Override
    protected void updateView(int position, View view) {
        Resource resource = getItem(position);

        AddCardResourceView resourceView = (AddCardResourceView) LanretraViewTager.findViewByIdInTag(view,
                R.id.add_card_link_resource_thumbnail);
        // The listener is set again on each bind because cell views are recycled across positions.
        resourceView.setOnClickListener(ListItemOnClickFactory.newInstanceClickScanner(this));

        LanretraPicasso.with(getContext())
                .load(resource.getThumbnailUri())
                .fit()
                .centerCrop()
                .into(resourceView);

        ImageView playView = (ImageView) LanretraViewTager.findViewByIdInTag(view, R.id.add_card_link_resource_play);
        // Videos hide the text overlay and show the play icon; other types show the overlay, hide
        // the icon and pass the resource's width and height to the view.
        if (resource.getType().equals(Resource.Type.VIDEO)) {
            resourceView.setIsShowTextView(false);
            playView.setVisibility(View.VISIBLE);
        } else {
            resourceView.setIsShowTextView(true);
            playView.setVisibility(View.GONE);
            resourceView.setImageSize(resource.getWidth(), resource.getHeight());
        }
    }
}
