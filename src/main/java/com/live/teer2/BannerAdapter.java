/*
 * Supplies one ViewPager page per BannersModel, building each page from row_banner.
 * instantiateItem shows the item's HTML text when present, opens http links through an app chooser
 * on tap, and picks media by the image name. A name containing ".json" gets a Lottie animation,
 * ".mp4" gets a thumbnail with tap-to-play video, and any other non-empty name gets a
 * server-loaded image. Media names are joined to the HOST value plus "/TEER_ASSETS/". Each page
 * serves as both the view and the key the pager tracks, which destroyItem and isViewFromObject
 * rely on.
 */
package com.live.teer2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager.widget.PagerAdapter;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;

import java.util.List;

public class BannerAdapter extends PagerAdapter {
    public Context context;
    List<BannersModel> data_array;
    public LayoutInflater layoutInflater;

    public BannerAdapter(Context context, List<BannersModel> data_array) {
        super();
        this.context = context;
        this.data_array = data_array;
    }

    @Override
    public int getCount() {
        // The page count follows the list; the pager sees later changes only after
        // notifyDataSetChanged.
        return data_array.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent; container.addView below attaches it.
        View imageLayout = layoutInflater.inflate(R.layout.row_banner, null);


        TextView txt = imageLayout.findViewById(R.id.txt);
        ImageView img = imageLayout.findViewById(R.id.img);
        ImageView playvideo = imageLayout.findViewById(R.id.playvideo);
        LottieAnimationView lottie = imageLayout.findViewById(R.id.gson);
        VideoView vid = imageLayout.findViewById(R.id.vid);

        // Each block sits in its own try, so a missing value in one part still lets the others
        // render.
        try {
            if (!data_array.get(i).getText().equals("")) {
                txt.setVisibility(View.VISIBLE);
                txt.setText(Html.fromHtml(data_array.get(i).getText()));
            }
        } catch (Exception e) {
        }

        try {
            imageLayout.setOnClickListener(v -> {
                try {
                    // Only actions starting with "http" do anything; other values are ignored on
                    // tap.
                    if (data_array.get(i).getOnclick().startsWith("http")) {
                        Uri uri = Uri.parse(data_array.get(i).getOnclick());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Needed when starting from a Context that is not an Activity. The chooser
                        // gets the flag too because it is the intent actually started.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(uri);
                        Intent chooser = Intent.createChooser(intent, "Open With");
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(chooser);
                    }
                } catch (Exception e) {
                    Log.e("VOLLEY_ERROR", "Error :LINE " + e.getStackTrace()[0] + " : " + e.getMessage());
                }
            });
        } catch (Exception e) {
        }

        try {
            // The ".json" test comes first, so a name containing both goes to Lottie. For example,
            // "promo.mp4" takes the video branch.
            if (data_array.get(i).getImage().contains(".json")) {
                lottie.setVisibility(View.VISIBLE);
                lottie.setAnimationFromUrl(App_Helper.getShared(App_Helper.HOST) + "/TEER_ASSETS/" + data_array.get(i).getImage());
            } else if (data_array.get(i).getImage().contains(".mp4")) {


                // Video pages hide any caption the text block above may have shown.
                if (!data_array.get(i).getText().equals(""))
                    txt.setVisibility(View.GONE);

                // Loads a still into img as a placeholder; Glide shows the launcher icon if
                // loading fails.
                Glide.with(context)
                        .load(App_Helper.getShared(App_Helper.HOST) + "/TEER_ASSETS/" + data_array.get(i).getImage())
                        .error(R.drawable.ic_launcher)
                        .into(img);

                imageLayout.findViewById(R.id.video).setVisibility(View.VISIBLE);
                imageLayout.findViewById(R.id.vid).setVisibility(View.VISIBLE);
                playvideo.setVisibility(View.VISIBLE);
                playvideo.setOnClickListener(view -> {

                    // Records in shared storage that a video was played; nothing here clears it.
                    App_Helper.putShared("videoplay", "true");

                    img.setVisibility(View.GONE);
                    playvideo.setVisibility(View.GONE);
                    MediaController mediaController = new MediaController(context);
                    vid.setVideoPath(App_Helper.getShared(App_Helper.HOST) + "/TEER_ASSETS/" + data_array.get(i).getImage());
                    mediaController.setAnchorView(vid);
                    vid.setMediaController(mediaController);
                    vid.start();

                });
            } else if (!data_array.get(i).getImage().equals("")) {
                // Any other non-empty name goes through App_Helper's server image loader.
                App_Helper.Server_loadImage(context, data_array.get(i).getImage(), img);
            }
        } catch (Exception e) {
        }

        // The returned view is itself the key that isViewFromObject compares by identity.
        container.addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int i, Object obj) {
        // obj is the view that instantiateItem returned.
        container.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }
}
