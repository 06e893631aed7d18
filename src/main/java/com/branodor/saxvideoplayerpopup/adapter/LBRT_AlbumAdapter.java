/*
 * Shows albums as square grid tiles with the album name, its video count and a cover image read
 * from a local file. A tap opens LBRT_VideoExactActivity with the album's path: after the user
 * closes the shared interstitial ad if one is loaded, and at once otherwise. Each path asks
 * LBRT_Help for a fresh interstitial and finishes the current screen, so context must be an
 * Activity.
 */
package com.branodor.saxvideoplayerpopup.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.branodor.saxvideoplayerpopup.LBRT_CorneredImageView;
import com.branodor.saxvideoplayerpopup.LBRT_Help;
import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.activity.LBRT_VideoExactActivity;
import com.branodor.saxvideoplayerpopup.model.LBRT_AlbumModel;

import java.util.ArrayList;

public class LBRT_AlbumAdapter extends RecyclerView.Adapter<LBRT_AlbumAdapter.AlbumViewHolder> {
    private Context context;
    private ArrayList<LBRT_AlbumModel> albumModelArrayList;

    public LBRT_AlbumAdapter(Context context, ArrayList<LBRT_AlbumModel> albumModelArrayList) {
        this.context = context;
        this.albumModelArrayList = albumModelArrayList;
    }

    /**
     * Recomputed in each onCreateViewHolder call and read only there.
     */
    private int width;

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lbrt_rv_album, parent, false);

        // Half the screen width minus 32 px is used for both sides, so tiles are square. On a 1080
        // px screen that is 540 - 32 = 508 px, and with the 16 px left and right margins each tile
        // fills exactly 540 px, two per row.
        width = (context.getResources().getDisplayMetrics().widthPixels / 2) - 32;

        // Inflating against the parent lets the RecyclerView's layout manager build these params,
        // so this cast holds only when a GridLayoutManager is set.
        GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) v.getLayoutParams();
        // Margins are raw pixels, not dp. The bottom margin is 0, so the next row's 16 px top
        // margin alone separates rows.
        lp.setMargins(16, 16, 16, 0);
        lp.width = width;
        lp.height = width;

        v.setLayoutParams(lp);

        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        holder.tvAlbumName.setText(albumModelArrayList.get(position).getAlbumName());
        holder.tvVideosInAlbum.setText(albumModelArrayList.get(position).getVideosInAlbum());

        // The "file:" prefix turns the stored path into a file URI. Glide's disk cache is skipped,
        // and the placeholder shows until the image loads.
        Glide.with(context)
                .load("file:" + albumModelArrayList.get(position).getAlbumThumbnailPath())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.ivAlbumCover);
    }

    @Override
    public int getItemCount() {
        return albumModelArrayList.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LBRT_CorneredImageView ivAlbumCover;
        private TextView tvAlbumName, tvVideosInAlbum;

        public AlbumViewHolder(@NonNull View itemView) {
            super(itemView);
            ivAlbumCover = itemView.findViewById(R.id.iv_album_cover);
            tvAlbumName = itemView.findViewById(R.id.tv_album_name);
            tvVideosInAlbum = itemView.findViewById(R.id.tv_videos_in_album);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                // Any exception in this branch, including one from the shared static ad, lands in
                // the catch block, which still navigates.
                if (LBRT_Help.interstitialAd.isLoaded()) {
                    // This replaces any earlier listener on the shared ad. It is set before show()
                    // so that the close callback is in place.
                    LBRT_Help.interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            LBRT_Help.loadInterstitial(context);
                            // The adapter position is read when the ad closes, not when the tile
                            // was tapped.
                            String albumPath = albumModelArrayList.get(getAdapterPosition()).getAlbumPath();

                            Intent intent = new Intent(context, LBRT_VideoExactActivity.class);
                            // With CLEAR_TOP, if LBRT_VideoExactActivity is already in the task,
                            // the activities above it are cleared instead of stacking another
                            // copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("albumPath", albumPath);
                            context.startActivity(intent);

                            ((Activity) context).finish();
                        }
                    });

                    LBRT_Help.interstitialAd.show();
                } else {
                    LBRT_Help.loadInterstitial(context);
                    String albumPath = albumModelArrayList.get(getAdapterPosition()).getAlbumPath();

                    Intent intent = new Intent(context, LBRT_VideoExactActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("albumPath", albumPath);
                    context.startActivity(intent);

                    ((Activity) context).finish();
                }
            } catch (Exception e) {
                LBRT_Help.loadInterstitial(context);
                String albumPath = albumModelArrayList.get(getAdapterPosition()).getAlbumPath();

                Intent intent = new Intent(context, LBRT_VideoExactActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("albumPath", albumPath);
                context.startActivity(intent);

                ((Activity) context).finish();
            }
        }
    }
}
