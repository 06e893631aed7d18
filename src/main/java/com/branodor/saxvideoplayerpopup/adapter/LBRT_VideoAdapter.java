/*
 * Shows video files as full-width rows with a name, a size and a thumbnail that Glide draws from
 * the video file itself. Taps are handed back to the hosting screen through its click(position)
 * method, so the Activity passed in must be an LBRT_VideoExactActivity.
 */
package com.branodor.saxvideoplayerpopup.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branodor.saxvideoplayerpopup.R;
import com.branodor.saxvideoplayerpopup.activity.LBRT_VideoExactActivity;
import com.branodor.saxvideoplayerpopup.model.LBRT_VideoModel;

import java.util.ArrayList;

public class LBRT_VideoAdapter extends RecyclerView.Adapter<LBRT_VideoAdapter.VideoViewHolder> {
    private Activity context;
    private ArrayList<LBRT_VideoModel> videoModelArrayList;

    public LBRT_VideoAdapter(Activity context, ArrayList<LBRT_VideoModel> videoModelArrayList) {
        this.context = context;
        this.videoModelArrayList = videoModelArrayList;
    }

    private int width;

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lbrt_rv_video, parent, false);

        // Screen width minus 32 px. On a 1080 px screen that is 1048 px, and with the 16 px left
        // and right margins the row is filled exactly. Height is left as the layout sets it.
        width = context.getResources().getDisplayMetrics().widthPixels - 32;

        // Every layout manager's params extend RecyclerView.LayoutParams, so this cast does not
        // depend on which layout manager is set.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
        lp.setMargins(16, 16, 16, 0);
        lp.width = width;

        v.setLayoutParams(lp);

        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        LBRT_VideoModel current = videoModelArrayList.get(position);
        holder.tvVideoName.setText(current.getVideoName());
        holder.tvVideoSize.setText(current.getVideoSize());

        // Loading the video's own path as a "file:" URI makes Glide decode a frame from it. With
        // no disk cache, each bind reads the file again unless Glide's memory cache still holds
        // the image.
        Glide.with(context)
                .load("file:" + videoModelArrayList.get(position).getVideoPath())
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.ic_placeholder)
                .into(holder.ivVideoThumbnail);
    }

    @Override
    public int getItemCount() {
        return videoModelArrayList.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView ivVideoThumbnail;
        private TextView tvVideoName, tvVideoSize;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            ivVideoThumbnail = itemView.findViewById(R.id.iv_video_thumbnail);
            tvVideoName = itemView.findViewById(R.id.tv_video_name);
            tvVideoSize = itemView.findViewById(R.id.tv_video_size);

            itemView.setOnClickListener(this);
        }

        /**
         * The value from getAdapterPosition() is passed on unchanged, so it is -1
         * (RecyclerView.NO_POSITION) if the row is tapped while the adapter data awaits a layout
         * pass.
         */
        @Override
        public void onClick(View v) {
            // communicate between activity and adapter
            ((LBRT_VideoExactActivity) context).click(getAdapterPosition());
        }
    }
}
