/*
 * Lists the comments of the first stored quote and posts new ones through the shared Volley queue.
 * onCreate fills the name and email fields from saved preferences, reads the quote id and calls
 * loadComments. sendComment saves the name and email, posts the comment with the install id and
 * device name, and on success clears the text and calls loadComments again, so the new comment
 * shows up.
 */
package app.quote.inspirationtomorrow;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.quote.inspirationtomorrow.adapter.CommentsAdapter;
import app.quote.inspirationtomorrow.models.Comments;
import app.quote.inspirationtomorrow.models.Qoute;
import app.quote.inspirationtomorrow.utility.Installation;
import app.quote.inspirationtomorrow.utility.Utility;
import app.quote.inspirationtomorrow.utility.VolleyLib;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.JsonArrayRequest;
import com.android.volley.request.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the stored quote's comments from the server and sends the user's own. The name and email
 * are kept in "commentsuserinfo", where the like request of ContentFragment reads them.
 */
public class CommentsActivity extends AppCompatActivity {
  public static final String LOG_TAC = CommentsActivity.class.getSimpleName();
  ListView commentsList;
  EditText nameEdit, emailEdit, commentEdit;
  SharedPreferences preferences;
  /**
   * Id of the first stored Qoute, read once in onCreate and sent as quote_id by both requests.
   */
  long quoteid;
  /**
   * Shared by both requests; the toast shows VolleyError.toString(), which holds the error's class
   * name, such as NoConnectionError.
   */
  final Response.ErrorListener showError = new Response.ErrorListener() {
    @Override
    public void onErrorResponse(VolleyError error) {
      Toast.makeText(CommentsActivity.this, error.toString(), Toast.LENGTH_LONG).show();
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_comments);
    commentsList = findViewById(R.id.commentsList);
    nameEdit = findViewById(R.id.name);
    emailEdit = findViewById(R.id.email);
    commentEdit = findViewById(R.id.commentText);
    preferences = getSharedPreferences("commentsuserinfo", MODE_PRIVATE);
    nameEdit.setText(preferences.getString("username", ""));
    emailEdit.setText(preferences.getString("useremail", ""));
    // The comments icon shows only once a quote is stored.
    quoteid = Qoute.findAll(Qoute.class).next().getId();
    findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendComment();
      }
    });
    loadComments();
  }

  void loadComments() {
    // The Uri builder encodes each query value; type=comment keeps the server's ratings, which use
    // type "rating", out of this list.
    String url = Uri.parse(getString(R.string.reviews_url)).buildUpon()
        .appendQueryParameter("access_key", getString(R.string.API_KEY))
        .appendQueryParameter("quote_id", String.valueOf(quoteid))
        .appendQueryParameter("type", "comment")
        .build().toString();
    VolleyLib.getRequestQueue().add(new JsonArrayRequest(Request.Method.GET, url, null,
        new Response.Listener<JSONArray>() {
          @Override
          public void onResponse(JSONArray response) {
            ArrayList<Comments> comments = new ArrayList<Comments>();
            // If an item lacks one of the three keys, the JSONException ends the loop, and the
            // comments parsed before it are still shown.
            try {
              for (int i = 0; i < response.length(); i++) {
                JSONObject item = response.getJSONObject(i);
                comments.add(new Comments(item.getInt("id"), item.getString("review_field"),
                    item.getString("name")));
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
            // A new adapter replaces the old one on each load, so the reload after a post shows
            // the server's full current list.
            commentsList.setAdapter(new CommentsAdapter(CommentsActivity.this, comments));
          }
        }, showError));
  }

  void sendComment() {
    final String userName = nameEdit.getText().toString();
    final String userEmail = emailEdit.getText().toString();
    final String comment = commentEdit.getText().toString();
    // Trimming refuses a blank or whitespace-only comment such as "   ": it shows a toast, saves
    // nothing and sends nothing.
    if (comment.trim().isEmpty()) {
      Toast.makeText(this, R.string.empty_comment, Toast.LENGTH_LONG).show();
      return;
    }
    // The name and email are written before the request goes out and are kept even if the post
    // fails; commit writes them before returning.
    preferences.edit().putString("username", userName).putString("useremail", userEmail).commit();
    // Only access_key goes in the URL; getParams sends the other fields in the POST body.
    String url = getString(R.string.reviews_url) + "?access_key=" + getString(R.string.API_KEY);
    VolleyLib.getRequestQueue().add(new StringRequest(Request.Method.POST, url,
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            Log.d(LOG_TAC, response);
            commentEdit.setText("");
            loadComments();
          }
        }, showError) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("quote_id", String.valueOf(quoteid));
        params.put("user_identifier", Installation.id(getApplicationContext()));
        params.put("app", "android");
        params.put("device", Utility.getDeviceName());
        params.put("type", "comment");
        params.put("review_field", comment);
        params.put("name", userName);
        params.put("email", userEmail);
        return params;
      }
    });
  }
}
