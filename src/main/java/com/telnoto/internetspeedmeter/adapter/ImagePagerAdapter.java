/*
 * Supplies ViewPager pages, one per image resource id, each an inflated pager_item whose image
 * opens a store listing when tapped. instantiateItem builds and attaches a page and destroyItem
 * detaches it. isViewFromObject matches by identity, so the page object and its view are the same
 * LinearLayout. The package to open is chosen from the page position, and position 3 points at
 * this app itself.
 */
package com.telnoto.internetspeedmeter.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import manju.internetspeedmeter.R;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;


    // image resource ids shown by the pager
    private ArrayList<Integer> imageIds;


    /**
     * The list is kept as given, and getCount reads its size on each call.
     */
    public ImagePagerAdapter(Context context, ArrayList<Integer> images) {

        this.context = context;
        this.imageIds = images;

    }

    @Override
    public int getCount() {
        return imageIds.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // inflater to inflate pager item
        View pagerItem = LayoutInflater.from(context).inflate(R.layout.pager_item, container, false);

        // initialise image pager item image
        ImageView imageView = (ImageView) pagerItem.findViewById(R.id.img_pager_item);
        imageView.setImageResource(imageIds.get(position));

        // set click listener on image
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = null;
                // Maps the tapped page's position to a package name; position is final so that the
                // click listener can capture it.
                if (position == 3) {
                    packageName = context.getPackageName();
                } else if (position == 2) {
                    packageName = "com.example.jobsapp.hindi";
                } else if (position == 1) {
                    packageName = "com.example.jobsapp";
                } else if (position == 0) {
                    packageName = "com.example.jobportal";
                }
                Uri uri = Uri.parse("market://details?id=" + packageName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    context.startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }

            }
        });
        // add pagerItem to pager
        container.addView(pagerItem);

        // The returned view is the object the pager later hands back to isViewFromObject and
        // destroyItem.
        return pagerItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast relies on pager_item having a LinearLayout root, as isViewFromObject also
        // assumes.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((LinearLayout) object);
    }
}
