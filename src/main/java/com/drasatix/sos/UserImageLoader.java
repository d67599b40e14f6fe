package com.drasatix.sos;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class UserImageLoader {

    /**
     * Loading starts in the constructor. Picasso fills imageView asynchronously, so the instance
     * need not be kept.
     */
    public UserImageLoader(String imageUrl, ImageView imageView) {

        // An account without a photo has imageURL "": Picasso rejects an empty path, and a null one
        // shows the placeholder.
        Picasso.get().load(imageUrl.isEmpty() ? null : imageUrl).placeholder(R.drawable.user_image).into(imageView);
    }
}
