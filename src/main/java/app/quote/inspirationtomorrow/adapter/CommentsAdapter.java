/*
 * Binds a list of Comments to list rows, each showing the commenter's name, the comment text and
 * an avatar image fetched by that name and drawn as a circle. The list passed to the constructor
 * is kept as given, so its size sets getCount and its order sets which comment each position
 * shows.
 */
package app.quote.inspirationtomorrow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.quote.inspirationtomorrow.R;
import app.quote.inspirationtomorrow.models.Comments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class CommentsAdapter extends BaseAdapter {

  LayoutInflater xmlInflater = null;
  Context context;
  ArrayList<Comments> commentsArray;

  public CommentsAdapter(Context context, ArrayList<Comments> commentsArray) {
    this.context = context;
    this.commentsArray = commentsArray;
    // The inflater is looked up once here and reused by every getView call.
    xmlInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return commentsArray.size();
  }

  @Override
  public Object getItem(int position) {
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    // A fresh row is inflated on every call, with no parent, so each row gets its own set of views
    // to fill.
    View commentRow = xmlInflater.inflate(R.layout.custom_row, null);
    TextView username = commentRow.findViewById(R.id.username);
    TextView comment = commentRow.findViewById(R.id.comment);
    final ImageView userimage = commentRow.findViewById(R.id.userimage);

    Comments commentMod = commentsArray.get(position);

    username.setText(commentMod.getName());
    comment.setText(commentMod.getReview_field());

    // The avatar is requested by the commenter's name and set on the row after getView has already
    // returned it.
    Glide.with(context).load("https://avatars.io/twitter/" + commentMod.getName())
        .asBitmap()
        .centerCrop()

        .into(new BitmapImageViewTarget(userimage) {
          @Override
          protected void setResource(Bitmap resource) {
            RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            // Wrapping the loaded bitmap in a circular drawable is what makes the avatar appear
            // round.
            circularBitmapDrawable.setCircular(true);
            userimage.setImageDrawable(circularBitmapDrawable);
          }
        });

    return commentRow;
  }
}
